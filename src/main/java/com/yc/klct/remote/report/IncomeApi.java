/*
 * Singleton whose calls each go through BaseApi.post. The parameters, including the common ones,
 * are collected when a method is called. The request itself is sent only when the returned
 * Observable is subscribed, and again for each further subscription. Four calls send only the
 * common parameters; the two list calls add "page" and "size", and fetchSystemMessage adds "type".
 */
package com.yc.klct.remote.report;

import com.google.gson.reflect.TypeToken;
import com.yc.klct.remote.callback.ApiResponse;
import com.yc.klct.remote.model.VmBonusListInfo;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.remote.model.VmIncome;
import com.yc.klct.remote.model.VmIncomeItem;
import com.yc.klct.remote.model.VmResultBoolean;
import com.yc.klct.remote.model.VmResultInt;

import java.util.List;

import io.reactivex.Observable;

/**
 * Config, the new-user red bag, income page and records, bonus list, system-setting rewards.
 */
public class IncomeApi extends BaseApi {
    private static final IncomeApi INSTANCE = new IncomeApi();

    public static IncomeApi getInstance() {
        return INSTANCE;
    }

    public Observable<ApiResponse<VmConf>> fetchConfig() {
        return post("income/config", VmConf.class);
    }

    public Observable<ApiResponse<VmResultInt>> fetchRedBag() {
        return post("income/redBag", VmResultInt.class);
    }

    /**
     * Paging values go out as decimal strings, so page 2, size 20 sends "2" and "20". The
     * TypeToken keeps the VmIncomeItem element type for Gson, which a class literal cannot.
     */
    public Observable<ApiResponse<List<VmIncomeItem>>> fetchContributeRecords(int page, int size) {
        return post("income/records", new TypeToken<List<VmIncomeItem>>() {
        }.getType(), "page", page, "size", size);
    }

    public Observable<ApiResponse<VmIncome>> fetchIncomePage() {
        return post("income/page", VmIncome.class);
    }

    public Observable<ApiResponse<List<VmBonusListInfo>>> getBonusList(int page, int size) {
        return post("income/bonusList", new TypeToken<List<VmBonusListInfo>>() {
        }.getType(), "page", page, "size", size);
    }

    /**
     * @param type 1 notifications turned on, 2 battery optimisation turned off
     */
    public Observable<ApiResponse<VmResultBoolean>> fetchSystemMessage(int type) {
        return post("income/systemMessage", VmResultBoolean.class, "type", type);
    }
}
