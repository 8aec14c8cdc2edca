/*
 * An Android pass flag plus a non-static inner CopyWrite with pass and failed flags.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmMj extends BaseVm {
    public boolean isAndroidPass;

    public CopyWrite copyWrite;
    public class CopyWrite extends BaseVm {
        public boolean pass;
        public boolean failed;

    }
}
