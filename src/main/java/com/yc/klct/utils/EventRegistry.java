package com.yc.klct.utils;

import com.yc.klct.application.App;

import org.cocos2dx.javascript.bridge.Plugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Every screen registers here (BaseActivity.onCreate / onDestroy). A screen with @Subscribe methods
 * is put on the registry's own bus, which carries the events the web pages and screens exchange
 * (WebLifecycle); a screen without any is left alone, since EventBus refuses such subscribers.
 * The default bus is not used: TaskActivity registers itself there for the login event, and a
 * second registration on one bus throws.
 */
public class EventRegistry {
    public static final String LOGOUT = "LOGOUT";

    private static final EventRegistry INSTANCE = new EventRegistry();
    private final EventBus bus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

    public static EventRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (hasSubscribeMethod(subscriber.getClass()) && !bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    /**
     * Delivers an event to the registered screens that subscribe to its type.
     */
    public void post(Object event) {
        bus.post(event);
    }

    /**
     * Leaves the app: every screen is closed.
     */
    public static void exitApp() {
        App.finish();
    }

    /**
     * After App.logout(): the screens get the LOGOUT event and the game its "logoutCallback".
     */
    public static void notifyLogout() {
        getInstance().post(LOGOUT);
        Plugin.callSucess("logoutCallback");
    }

    private static boolean hasSubscribeMethod(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            Method[] methods;
            try {
                methods = c.getDeclaredMethods();
            } catch (LinkageError e) {
                // a method names a class missing at run time: only the public ones can be read
                methods = c.getMethods();
            }
            for (Method m : methods) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
