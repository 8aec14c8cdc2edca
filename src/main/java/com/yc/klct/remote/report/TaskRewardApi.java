/*
 * Singleton for the two task calls. Both send their id under "taskId" and read their results as
 * different model types.
 */
package com.yc.klct.remote.report;

import com.yc.klct.remote.callback.ApiResponse;
import com.yc.klct.remote.model.VmPlaceholder;
import com.yc.klct.remote.model.VmResultInt;

import io.reactivex.Observable;

/**
 * Task hall rewards.
 */
public class TaskRewardApi extends BaseApi {
    private static final TaskRewardApi INSTANCE = new TaskRewardApi();

    public static TaskRewardApi getInstance() {
        return INSTANCE;
    }

    public Observable<ApiResponse<VmPlaceholder>> fetchDailyReward(int taskId) {
        return post("task/reward", VmPlaceholder.class, "taskId", taskId);
    }

    /**
     * The id is a String here but an int in fetchDailyReward. Both become the same form text, so 7
     * and "7" each send "7".
     */
    public Observable<ApiResponse<VmResultInt>> finishDailyTask(String taskId) {
        return post("task/finish", VmResultInt.class, "taskId", taskId);
    }
}
