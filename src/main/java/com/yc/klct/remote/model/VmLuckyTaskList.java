/*
 * Task list together with a small config block that holds an int position.
 */
package com.yc.klct.remote.model;

import com.yc.klct.model.BaseVm;

import java.util.List;

public class VmLuckyTaskList extends BaseVm {

    /**
     * "list": [] ,
     * taskConf: {
     *     "position": 0        //0 表现界面  1 程序界面，安评时走程序界面
     * }
     */

    public List<VmLuckyTask> list;
    /**
     * VmTaskConf holds only position, whose documented values are 0 and 1.
     */
    public VmTaskConf taskConf;

    public static class VmTaskConf extends BaseVm {
        public int position;
    }
}
