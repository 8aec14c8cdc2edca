package com.meltezo.adsdkgroup.model.task;

import com.meltezo.adsdkgroup.loader.convert.BaseResponse;

/**
 * The download-task config: per source, and minutes between refreshes.
 */
public class AdDownLoadTaskConfig extends BaseResponse {
    public AdTypeConfig adTypeConfig;
    public int checkpoint;

    public static class AdTypeConfig {
        /** APK files downloaded by the tt / gdt SDKs. */
        public Config tt;
        public Config gdt;
        /** Download-type ads 1002 / 1011. */
        public Config ad_tt;
        public Config ad_gdt;
    }

    public static class Config {
        /** Seconds. */
        public int timeout;
        /** Daily cap. */
        public int downloadRemain;
        /** 0 to 100. */
        public int windowShowProbability;
        public int addTimes;
        public int gold;
    }
}
