package com.yc.klct.share;

import android.app.Activity;

import com.yc.klct.utils.EventRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The open web pages (BrowserManorActvity, BonusPageActivity) and the events they get, delivered
 * through EventRegistry to the screens that subscribe to String events.
 */
public class WebLifecycle {
    /** Login succeeded: the web pages reload with the new key. */
    public static final String CALLBACK_BROWSER = "CALLBACK_BROWSER";
    /** The web pages close and the game opens. */
    public static final String FINISH_BROWSER = "FINISH_BROWSER";
    public static final String LOGIN_PAGE_CLOSED = "LOGIN_PAGE_CLOSED";

    private static final List<Activity> pages = new ArrayList<>();

    public static void register(Activity page) {
        if (!pages.contains(page)) {
            pages.add(page);
        }
    }

    public static void unregister(Activity page) {
        pages.remove(page);
    }

    /**
     * Drops the pages that are closing.
     */
    public static void release() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).isFinishing()) {
                pages.remove(i);
            }
        }
    }

    public static void onLoginSuccess() {
        EventRegistry.getInstance().post(CALLBACK_BROWSER);
    }

    public static void onLoginPageClosed() {
        EventRegistry.getInstance().post(LOGIN_PAGE_CLOSED);
    }

    /**
     * "提升活跃": the game opens (BonusPageActivity answers FINISH_BROWSER) and the web pages close.
     */
    public static void notifyUpgrade() {
        EventRegistry.getInstance().post(FINISH_BROWSER);
        for (Activity page : new ArrayList<>(pages)) {
            if (!page.isFinishing()) {
                page.finish();
            }
        }
    }
}
