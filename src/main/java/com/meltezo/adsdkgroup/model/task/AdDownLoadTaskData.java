/*
 * Keeps one shared list of download tasks for the user, built from two sources: APK files found in
 * two ad SDK download folders, and live download ads passed in through tryAddAdData. initConfig
 * fetches a remote config and a wake-up task flag asynchronously; once a usable config arrives,
 * refreshData rescans the folders and a CountDownTimer reruns that refresh every updateTime
 * milliseconds. Daily ad counters and a record of handled packages live in PreferenceStore and are
 * reset when the stored day differs from today. A DownloadTaskDialog may be shown for the task
 * held in downLoadTask after either source adds one.
 */
package com.meltezo.adsdkgroup.model.task;

import android.app.Activity;
import android.os.CountDownTimer;

import com.meltezo.adsdkgroup.AccountManager;
import com.meltezo.adsdkgroup.common.PackageUtils;
import com.meltezo.adsdkgroup.core.SdkLogger;
import com.meltezo.adsdkgroup.common.ConfigStore;
import com.meltezo.adsdkgroup.common.PreferenceStore;
import com.meltezo.adsdkgroup.loader.ResponseObserver;
import com.meltezo.adsdkgroup.loader.SdkLoaderAd;
import com.meltezo.adsdkgroup.model.CAdData;
import com.meltezo.adsdkgroup.utils.ActivityUtils;
import com.meltezo.adsdkgroup.utils.ListUtils;
import com.meltezo.adsdkgroup.utils.StringUtils;
import com.meltezo.adsdkgroup.utils.FileUtils;
import com.meltezo.adsdkgroup.utils.DateUtils;
import com.meltezo.adsdkgroup.view.DownloadTaskDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdDownLoadTaskData {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AdDownLoadTaskData mInstance;
    /**
     * Refresh period in milliseconds; starts at five minutes and is replaced by config.checkpoint
     * minutes, so checkpoint 10 gives 600000.
     */
    private long updateTime = 5 * 1000 * 60;
    /**
     * Task the next showDialog call presents; addApkFiles sets it to its picked APK and
     * tryAddAdData to the new ad.
     */
    private DownLoadTask downLoadTask;
    /**
     * Live ad tasks keyed by "tt" or "gdt", so each ad network holds at most one; entries leave
     * only through remove.
     */
    private Map</*广告标记*/String, DownLoadTask> adMap = new HashMap<>();
    /**
     * List returned by getData; each refreshData clears and rebuilds it in place.
     */
    private List<DownLoadTask> adApkInfos;
    private CountDownTimer countDownTimer;
    public String TT_DOWNLOAD_PATH;
    public String GDT_DOWNLOAD_PATH;
    private AdDownLoadTaskConfig config;
    private List<String> appList;
    private List<String> addPkgs;
    /**
     * Newest file time seen in one refresh, reset to 0 once but shared by both folder scans, so a
     * GDT file is picked only if it is newer than the TT file already picked.
     */
    private long time = 0;
    /**
     * Stored text of already-handled package names, matched with contains, so a name is skipped
     * when it appears anywhere inside it.
     */
    private String downloadApkStr;
    /**
     * Set by addApkFiles when its probability roll passes and consumed at the end of refreshData.
     */
    private boolean isTryShowDialog;
    /**
     * True when the wake-up request returned at least one task whose state is 1.
     */
    private boolean hasWakeUpTask;

    public static AdDownLoadTaskData getInstance() {
        if (mInstance == null) {
            mInstance = new AdDownLoadTaskData();
        }
        return mInstance;
    }


    /**
     * Sets the two folder paths from the app context, then starts two asynchronous requests;
     * neither result is available when this method returns.
     */
    public void initConfig() {
        if (AccountManager.getInstance().getContext() != null) {
            TT_DOWNLOAD_PATH = AccountManager.getInstance().getContext().getExternalFilesDir("") + File.separator + "Download";
            GDT_DOWNLOAD_PATH = AccountManager.getInstance().getContext().getExternalCacheDir() + File.separator + "com_qq_e_download/apk";
        }
        SdkLoaderAd.getInstance().getDownLoadTaskConfig().subscribe(new ResponseObserver<AdDownLoadTaskConfig>(null) {
            @Override
            public void onSuccess(AdDownLoadTaskConfig adDownLoadTaskConfig) {
                // Runs on the first config success of each day: it clears the handled-package
                // record and zeroes both daily ad counters.
                if (!((PreferenceStore.getString("DOWNLOAD_TASK_DAY_TIME", "").equals(DateUtils.getToday())))) {
                    PreferenceStore.edit().putString("DOWNLOAD_TASK_APKS", "").apply();
                    PreferenceStore.edit().putString("DOWNLOAD_TASK_DAY_TIME", DateUtils.getToday()).apply();
                    PreferenceStore.edit().putInt("AD_DOWNLOAD_TASK_COUNT_TT", 0).apply();
                    PreferenceStore.edit().putInt("AD_DOWNLOAD_TASK_COUNT_GDT", 0).apply();
                }
                config = adDownLoadTaskConfig;
                // The config is kept even without adTypeConfig, but then no refresh or timer
                // starts and getData keeps calling initConfig.
                if (config.adTypeConfig == null) {
                    return;
                }
                updateTime = config.checkpoint * 60 * 1000;
                refreshData(false);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }
        });
        //拉活的接口
        SdkLoaderAd.getInstance().getDownLoadWakeUp().subscribe(new ResponseObserver<DownLoadWakeUpTask>(null) {
            @Override
            public void onSuccess(DownLoadWakeUpTask downLoadWakeUpTask) {
                // Reset before the scan so that a list with no state 1 entry clears an earlier
                // true.
                hasWakeUpTask = false;
                if (ListUtils.isNotEmpty(downLoadWakeUpTask.result)) {
                    for (DownLoadTask downLoadTask : downLoadWakeUpTask.result) {
                        if(downLoadTask.state == 1){
                            hasWakeUpTask = true;
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Until a usable config exists, this returns a fresh empty list and requests the config again.
     * Otherwise it shuffles the shared list in place and renumbers pos to match, so pos values
     * hold only until the next call.
     */
    public List<DownLoadTask> getData() {
        if (config == null || config.adTypeConfig == null) {
            initConfig();
            return new ArrayList<>();
        }
        if (adApkInfos == null) {
            adApkInfos = new ArrayList<>();
        }
        if (countDownTimer == null) {
            startTimer();
        }
        Collections.shuffle(adApkInfos);
        for (int i = 0; i < adApkInfos.size(); i++) {
            adApkInfos.get(i).pos = i;
        }
        return adApkInfos;
    }

    /**
     * While the "inDownLoadTask" flag is set, a call with false only restarts the timer and leaves
     * the list as it is; passing true forces a rebuild.
     */
    public void refreshData(boolean showDialog) {
        if (ConfigStore.getInstance().getBoolean("inDownLoadTask") && !showDialog) {
            startTimer();
            return;
        }
        isTryShowDialog = false;
        appList = PackageUtils.getInstalledPackages();
        if (adApkInfos == null) {
            adApkInfos = new ArrayList<>();
        } else {
            adApkInfos.clear();
        }
        if (addPkgs == null) {
            addPkgs = new ArrayList<>();
        } else {
            addPkgs.clear();
        }
        downloadApkStr = PreferenceStore.getString("DOWNLOAD_TASK_APKS", "");
        // This check comes after the clearing, so without a config the list ends empty and no
        // timer is restarted.
        if (config == null || config.adTypeConfig == null) {
            return;
        }
        time = 0;
        // The TT folder is tagged adType 2 and the GDT folder 1; each call appends at most one APK
        // task.
        addApkFiles(TT_DOWNLOAD_PATH, config.adTypeConfig.tt, 2);
        addApkFiles(GDT_DOWNLOAD_PATH, config.adTypeConfig.gdt, 1);
        long maxCountdown = 0;
        String id = "";
        // Picks the live ad with the most time left, timeout seconds minus age: timeout 600 and an
        // ad created 200 s ago give 400000 ms. Expired entries are skipped but stay in adMap.
        for (Map.Entry<String, DownLoadTask> down : adMap.entrySet()) {
            long countdown = (down.getValue().config.timeout * 1000) - (System.currentTimeMillis() - down.getValue().getCreateTime());
            if (countdown > 0 && countdown > maxCountdown) {
                maxCountdown = countdown;
                id = down.getValue().adTag;
            }
        }
        if (StringUtils.isNotEmpty(id)) {
            adMap.get(id).taskState = 0;
            adApkInfos.add(0, adMap.get(id));
        }
        startTimer();
        // The dialog comes after the timer restart and shows downLoadTask, the last APK picked,
        // which is the GDT one when both folders added a task.
        if (isTryShowDialog) {
            isTryShowDialog = false;
            showDialog();
        }
    }

    /**
     * Accepts only download ads of type 1002 ("tt") or 1011 ("gdt"), while the daily counter is
     * below downloadRemain and the previous ad of that network is older than its timeout. Returns
     * true once the ad is at the front of the list.
     */
    public boolean tryAddAdData(CAdData cAdData) {
        if (!cAdData.isDownloadApp() || config == null || config.adTypeConfig == null) {
            return false;
        }
        //根据走不通的广告类型来匹配广告位配置项
        int adType = 0;
        String key = "";
        AdDownLoadTaskConfig.Config adConfig = null;
        if (cAdData.getAdType() == 1002) {
            int count = PreferenceStore.getInt("AD_DOWNLOAD_TASK_COUNT_TT", 0);
            adConfig = config.adTypeConfig.ad_tt;
            if (adConfig != null && count < adConfig.downloadRemain) {
                if (adMap.containsKey("tt") && System.currentTimeMillis() - adMap.get("tt").createTime < adConfig.timeout * 1000) {
                    return false;
                }
                adType = 1002;
                key = "tt";
                // The daily count is raised and stored as soon as the ad is accepted, before the
                // task is built.
                count++;
                PreferenceStore.edit().putInt("AD_DOWNLOAD_TASK_COUNT_TT", count).apply();
            } else {
                return false;
            }
        } else if (cAdData.getAdType() == 1011) {
            int count = PreferenceStore.getInt("AD_DOWNLOAD_TASK_COUNT_GDT", 0);
            adConfig = config.adTypeConfig.ad_gdt;
            if (adConfig != null && count < adConfig.downloadRemain) {
                if (adMap.containsKey("gdt") && System.currentTimeMillis() - adMap.get("gdt").createTime < adConfig.timeout * 1000) {
                    return false;
                }
                count++;
                PreferenceStore.edit().putInt("AD_DOWNLOAD_TASK_COUNT_GDT", count).apply();
                adType = 1011;
                key = "gdt";
            } else {
                return false;
            }
        }
        // Reached for any other ad type, since adConfig stays null.
        if (adConfig == null) {
            return false;
        }
        DownLoadTask apkAdInfo = new DownLoadTask();
        apkAdInfo.setCreateTime(System.currentTimeMillis());
        apkAdInfo.setTaskState(0);
        apkAdInfo.state = 0;
        apkAdInfo.config = adConfig;
        apkAdInfo.cAdData = cAdData;
        apkAdInfo.adType = adType;
        apkAdInfo.adTag = key;
        adMap.put(key, apkAdInfo);
        SdkLogger.log("新增广告：" + key + ",title:" + apkAdInfo.cAdData.getTitle());
        // nextInt(100) yields 0 to 99, so a probability of 30 passes for 31 of 100 rolls, 100 or
        // more always passes and a negative value never does.
        if (adConfig.windowShowProbability >= new Random().nextInt(100)) {
            this.downLoadTask = apkAdInfo;
            showDialog();
        }
        // A previous ad at index 0 (one with cAdData) is replaced, keeping one live ad in front;
        // APK tasks have no cAdData and shift down instead.
        if (ListUtils.isNotEmpty(adApkInfos) && adApkInfos.get(0).getCAdData() != null) {
            adApkInfos.remove(0);
            adApkInfos.add(0, apkAdInfo);
        } else {
            adApkInfos.add(0, apkAdInfo);
        }
        return true;
    }

    /**
     * Keeps the newest .apk whose package name can be read, is not installed, was not added this
     * refresh, is within timeout seconds of its file time, is absent from the handled record and
     * has fewer than 2 stored closes.
     */
    private void addApkFiles(String downPath, AdDownLoadTaskConfig.Config apkConfig, int adType) {
        if (apkConfig == null) {
            return;
        }
        // listFiles yields null when the folder does not exist.
        File[] files = new File(downPath).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getAbsolutePath().endsWith(".apk");
            }
        });
        // One task is overwritten each time a newer file qualifies; its config stays null when
        // nothing matched, which the check after the loop relies on.
        DownLoadTask apkFile = new DownLoadTask();
        if (ListUtils.isNotEmpty(files)) {
            for (File file : files) {
                // addTimes lives on the config object and grows with each added APK, so once it
                // reaches downloadRemain this folder adds nothing until a new config replaces it.
                if(apkConfig.addTimes >= apkConfig.downloadRemain){
                    return;
                }
                String pkgName = PackageUtils.getApkPackageName(file.getAbsolutePath());
                if (StringUtils.isNotEmpty(pkgName) && !(ListUtils.isNotEmpty(appList) && appList.contains(pkgName)) && !addPkgs.contains(pkgName)) {
                    if (apkConfig != null && apkConfig.timeout * 1000 > System.currentTimeMillis() - file.lastModified() && !downloadApkStr.contains(pkgName)) {
                        if (file.lastModified() > time && (PreferenceStore.getInt("APK_TASK_CLOSE_COUNT" + pkgName) < 2)) {
                            time = file.lastModified();
                            apkFile.setPath(file.getAbsolutePath());
                            apkFile.setPackageName(pkgName);
                            apkFile.setCreateTime(file.lastModified());
                            apkFile.setTaskState(5);
                            apkFile.adType = adType;
                            apkFile.config = apkConfig;
                        }
                    }
                }
            }
        }
        if (apkFile.config != null) {
            if (apkConfig.windowShowProbability >= new Random().nextInt(100)) {
                isTryShowDialog = true;
            }
            downLoadTask = apkFile;
            apkConfig.addTimes++;
            addPkgs.add(apkFile.getPackageName());
            adApkInfos.add(apkFile);
        }
    }

    /**
     * pos is not used: the first adMap entry still within its timeout, in HashMap order, is put
     * back at the front.
     */
    public void removeAd(int pos) {
        if (adMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, DownLoadTask> down : adMap.entrySet()) {
            if (System.currentTimeMillis() - down.getValue().getCreateTime() < (down.getValue().config.timeout * 1000)) {
                adApkInfos.add(0, down.getValue());
                return;
            }
        }
    }

    /**
     * Does nothing while a timer exists. The timer runs once; its onFinish triggers a refresh,
     * which starts the next one, so refreshes chain while a config exists.
     */
    public void startTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(updateTime, updateTime / 2) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Released first so that startTimer inside refreshData sees null and creates a
                    // new timer.
                    releaseCountDownTimer();
                    refreshData(false);
                }
            }.start();
        }
    }

    private void releaseCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Shows the dialog only with a foreground activity, the "inDownLoadTask" flag off and fewer
     * than 2 stored closes for downLoadTask's package.
     */
    private void showDialog() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null && !ConfigStore.getInstance().getBoolean("inDownLoadTask") && (PreferenceStore.getInt("APK_TASK_CLOSE_COUNT" + downLoadTask.getPackageName()) < 2)) {
            DownloadTaskDialog downloadTaskDialog = new DownloadTaskDialog(activity, downLoadTask);
            downloadTaskDialog.show();
        }
    }

    public AdDownLoadTaskConfig getConfig() {
        return config;
    }

    /**
     * The wake-up flag counts as a task even when the list is empty.
     */
    public boolean hasTask() {
        return ListUtils.isNotEmpty(adApkInfos) || hasWakeUpTask;
    }

    /**
     * Expects adApkInfos to exist, so getData or refreshData must have run first; a task's config
     * gold is used before its own gold.
     */
    public int getAllReward() {
        int sum = 0;
        for (DownLoadTask downLoadTask : adApkInfos) {
            if (downLoadTask.config != null) {
                sum += downLoadTask.config.gold;
            } else {
                sum += downLoadTask.gold;
            }
        }
        return sum;
    }

    /**
     * pos follows the order from the last getData call; removing the adMap entry lets the same
     * network add a new ad at once.
     */
    public void remove(int pos) {
        if (ListUtils.isNotEmpty(adApkInfos) && adApkInfos.size() > pos) {
            if (StringUtils.isNotEmpty(adApkInfos.get(pos).adTag)) {
                adMap.remove(adApkInfos.get(pos).adTag);
            }
            adApkInfos.remove(pos);
        }
    }

    /**
     * Only APK tasks (taskState 5) match; the first match is removed from the list and its file
     * deleted.
     */
    public void removeApkTaskByPkgName(String pkgName) {
        if (StringUtils.isEmpty(pkgName) || adApkInfos == null) {
            return;
        }
        for (DownLoadTask adApkInfo : adApkInfos) {
            if (adApkInfo.taskState == 5 && StringUtils.isEqual(adApkInfo.pkgName, pkgName)) {
                adApkInfos.remove(adApkInfo);
                if (StringUtils.isNotEmpty(adApkInfo.path)) {
                    FileUtils.deleteFile(new File(adApkInfo.path));
                }
                // the list was modified, so iteration must stop here
                break;
            }
        }
    }

    /**
     * Lets callers override the flag set by the wake-up request, which hasTask reads.
     */
    public void setHasWakeUpTask(boolean hasWakeUpTask) {
        this.hasWakeUpTask = hasWakeUpTask;
    }

    public boolean isHasWakeUpTask() {
        return hasWakeUpTask;
    }
}
