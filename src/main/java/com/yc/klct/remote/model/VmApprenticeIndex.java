/*
 * One friend entry: name, grade, image and a creation timestamp as a long.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

public class VmApprenticeIndex extends BaseVm {
    public String prenticeName;
    public int currentGrade;
    public String prenticeImg;
    public long createTime;

}
