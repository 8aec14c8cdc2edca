/*
 * Forwards WeChat SDK callbacks to listeners kept in a static list. Both onCreate and onNewIntent
 * pass the intent to the shared WechatAuth API, which calls onReq or onResp here, and those call
 * every handler registered at that moment. The list belongs to the class rather than to one
 * screen, so handlers stay registered across the short-lived instances until remove is called.
 */
package com.yc.klct.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen WeChat answers to (it must be <applicationId>.wxapi.WXEntryActivity): the SDK reads
 * the intent, each request and response goes to the handlers added and not yet removed, then the
 * screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final List<IWXAPIEventHandler> handlers = new ArrayList<>();

    public static void add(IWXAPIEventHandler handler) {
        // A handler already in the list is not added twice, so it gets each callback once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void remove(IWXAPIEventHandler handler) {
        handlers.remove(handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent for any later reader.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            WechatAuth.getInstance().api.handleIntent(intent, this);
        } finally {
            // Runs in finally, so the screen closes even when handleIntent throws.
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Iterating a copy lets a handler remove itself, or add another, during its callback
        // without a ConcurrentModificationException.
        for (IWXAPIEventHandler handler : new ArrayList<>(handlers)) {
            handler.onReq(req);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        for (IWXAPIEventHandler handler : new ArrayList<>(handlers)) {
            handler.onResp(resp);
        }
    }
}
