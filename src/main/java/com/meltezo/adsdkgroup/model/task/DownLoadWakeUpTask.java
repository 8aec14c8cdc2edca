package com.meltezo.adsdkgroup.model.task;

import com.meltezo.adsdkgroup.loader.convert.BaseResponse;

import java.util.List;

/**
 * The wake-up tasks; state 1 marks a pending one.
 */
public class DownLoadWakeUpTask extends BaseResponse {
    public List<DownLoadTask> result;
}
