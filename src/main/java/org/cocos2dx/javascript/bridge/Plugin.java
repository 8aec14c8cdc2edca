package org.cocos2dx.javascript.bridge;

import android.app.Activity;
import android.os.Bundle;

import com.yc.klct.about_cocos.pager.BroserReadTaskActivity;
import com.yc.klct.about_cocos.pager.IncomActivity;
import com.yc.klct.about_cocos.pager.InviteFriendsPageActivity;
import com.yc.klct.about_cocos.pager.MineActivity;
import com.yc.klct.about_cocos.pager.TaskActivity;
import com.yc.klct.about_cocos.pager.bonus.BonusPageActivity;
import com.yc.klct.views.dialog.NewUserRewardDialog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Native → game calls: each runs a global function of the game's JavaScript on the engine's GL
 * thread (skipped by the game when it does not define it). Game → native: openNativePage.
 */
public class Plugin {

    /**
     * The game opens a native page by name, over the game's screen on the UI thread; params is a
     * JSON string where the page needs data (readTask: url, time, taskId, gold, rewardType, skip).
     * An unknown name does nothing.
     */
    public static void openNativePage(final String page, final String params) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(() -> {
            switch (String.valueOf(page)) {
                case "mine":
                    MineActivity.start(activity);
                    break;
                case "task":
                    TaskActivity.start(activity);
                    break;
                case "income":
                    IncomActivity.start(activity);
                    break;
                case "bonus":
                    BonusPageActivity.start(activity);
                    break;
                case "inviteFriends":
                    InviteFriendsPageActivity.start(activity);
                    break;
                case "newUserReward":
                    NewUserRewardDialog.showNewUserReward(activity);
                    break;
                case "readTask":
                    try {
                        JSONObject json = new JSONObject(params);
                        Bundle b = new Bundle();
                        b.putString("url", json.optString("url"));
                        b.putInt("time", json.optInt("time"));
                        b.putInt("taskId", json.optInt("taskId"));
                        b.putInt("gold", json.optInt("gold"));
                        b.putString("rewardType", json.optString("rewardType"));
                        b.putInt("skip", json.optInt("skip"));
                        BroserReadTaskActivity.start(activity, b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });
    }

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
