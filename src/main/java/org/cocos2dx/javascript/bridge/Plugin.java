package org.cocos2dx.javascript.bridge;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Native → game calls: each runs a global function of the game's JavaScript on the engine's GL
 * thread (skipped by the game when it does not define it).
 */
public class Plugin {

    /**
     * Opens one of the game's pages, e.g. "openGameWithdraw" runs window.openGameWithdraw().
     */
    public static void openCoCosPage(String page) {
        evalJs("window." + page + " && window." + page + "();");
    }

    /**
     * Tells the game a native task succeeded, e.g. "readTaskCallback" runs
     * window.readTaskCallback("success").
     */
    public static void callSucess(String callback) {
        evalJs("window." + callback + " && window." + callback + "(\"success\");");
    }

    private static void evalJs(String js) {
        Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(js));
    }
}
