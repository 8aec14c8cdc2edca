package com.meltezo.adsdkgroup.model;

import java.io.Serializable;
import java.util.List;

public class AdEntity {

    /**
     * The ad backend's own ("API") ad.
     */
    public static class AdExt implements Serializable {
        /** Landing page; an ".apk" URL makes it a download ad. */
        public String lpUrl;
        public String title;
        public String content;
        /** Click tracking URL (also the page of a ZK reading task). */
        public String clkUrl;
        public String coverImageUrl;
        public String appPkgName;
        public List<String> imgs;
        /** Exposure tracking URLs. */
        public List<String> pvUrls;
    }
}
