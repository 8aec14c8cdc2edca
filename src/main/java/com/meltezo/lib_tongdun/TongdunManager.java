package com.meltezo.lib_tongdun;

import android.content.Context;
import android.text.TextUtils;

import cn.tongdun.android.shell.FMAgent;

/**
 * Tongdun device-risk token. init starts the agent; once it answers, token and blackBox hold the
 * device's black box (both stay empty while it loads or if it fails, and callers fall back to
 * "default").
 */
public class TongdunManager {
    public static String token;
    public static String blackBox;

    /**
     * A first init is skipped while the agent is loading or ready; retry starts it again anyway.
     */
    public static void init(Context context, boolean retry) {
        String status = FMAgent.getInitStatus();
        if (!retry && (FMAgent.STATUS_LOADING.equals(status) || FMAgent.STATUS_SUCCESSFUL.equals(status))) {
            return;
        }
        FMAgent.initWithCallback(context.getApplicationContext(), FMAgent.ENV_PRODUCTION, box -> {
            if (!TextUtils.isEmpty(box)) {
                blackBox = box;
                token = box;
            }
        });
    }
}
