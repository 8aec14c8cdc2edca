// Stand-in for the ad backend (ad service, not rebuilt): its paths on the backend stand-in server, answered from the request (position config from the position and kind asked, the API ad from its id) and from the clicks recorded in the run.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yc.klct.ad.core.config.AdPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers follow what SdkLoaderAd reads: the envelope code/message sits at top level beside
 * the model's fields. An ad id is adType * AD_ID_STEP + the position asked, so ad3rd knows which
 * kind of API ad it serves.
 */
public class AdRoutes {
    static final long AD_ID_STEP = 1000000L;
    static final int WAKE_UP_GOLD = 100;

    private final BackendServer s;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Ad ids of download ads (1055) clicked in this run, oldest first: the pending wake-up tasks. */
    private final Set<Long> clickedDownloads = Collections.synchronizedSet(new LinkedHashSet<>());

    private AdRoutes(BackendServer s) {
        this.s = s;
    }

    public static void install(BackendServer s) {
        AdRoutes a = new AdRoutes(s);
        s.route("getAdConfig", a::adConfig);
        s.route("ad3rd", a::ad3rd);
        s.route("hitAd", r -> {
            String event = r.params.get("event");
            if (event == null || event.isEmpty()) return s.fail(1, "no event");
            if ("click".equals(event)) a.clicked(r.params.get("adId"));
            return a.answer(null);
        });
        s.route("adTrack", r -> {
            if ("click".equals(r.params.get("event"))) a.clicked(r.params.get("adId"));
            return a.answer(null);
        });
        s.route("adApiExposureTracks", r -> {
            String urls = r.params.get("urls");
            try {
                JsonElement list = JsonParser.parseString(urls == null ? "" : urls);
                if (list.isJsonArray() && ((JsonArray) list).size() > 0) return a.answer(null);
            } catch (RuntimeException ignored) {
                // not a list: answered below
            }
            return s.fail(1, "no urls");
        });
        s.route("getDownLoadTaskConfig", r -> {
            Map<String, Object> types = new LinkedHashMap<>();
            types.put("tt", taskConfig(3, 30));
            types.put("gdt", taskConfig(3, 30));
            types.put("ad_tt", taskConfig(2, 50));
            types.put("ad_gdt", taskConfig(2, 50));
            return a.answer(BackendServer.map("checkpoint", 5, "adTypeConfig", types));
        });
        s.route("getDownLoadWakeUp", a::wakeUp);
        s.route("ad/landing.html", r -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>ad</title></head>"
                + "<body><h1>ad " + escape(r.params.get("adId")) + "</h1></body></html>");
    }

    private static Map<String, Object> taskConfig(int downloadRemain, int windowShowProbability) {
        return BackendServer.map("timeout", 600, "downloadRemain", downloadRemain,
                "windowShowProbability", windowShowProbability, "addTimes", 0, "gold", 100);
    }

    /** {"code":0,"message":"ok"} plus the model's fields. */
    private String answer(Map<String, Object> fields) {
        Map<String, Object> m = BackendServer.map("code", 0, "message", "ok");
        if (fields != null) m.putAll(fields);
        return gson.toJson(m);
    }

    private void clicked(String adId) {
        long id = parseLong(adId);
        if (id / AD_ID_STEP == 1055) clickedDownloads.add(id);
    }

    /**
     * kind "splash": GroMore splash, API splash as default; "video": GroMore reward, API video as
     * default; "ad": the GroMore insert for the screen-ad position (an interstitial), a GroMore
     * banner, drawn in its slot, for every other position, JH insert as default. No kind: GroMore
     * 1063, which splash and video loaders take.
     */
    private String adConfig(BackendServer.Request r) {
        int pos = BackendServer.intParam(r, "posId", -1);
        if (pos < 0) return s.fail(404, "no ad");
        String kind = r.params.get("kind");
        int type;
        int defaultType;
        if ("ad".equals(kind)) {
            type = pos == AdPosition.SCREEN_AD ? 10690 : 1070;
            defaultType = 1069;
        } else if ("splash".equals(kind) || "video".equals(kind)) {
            type = 1063;
            defaultType = 1022;
        } else {
            kind = "any";
            type = 1063;
            defaultType = 0;
        }
        Map<String, Object> config = entry(type, kind, pos);
        if (defaultType != 0) config.put("defaultAd", entry(defaultType, kind, pos));
        config.put("cacheDelayTime", 3);
        String appId = r.params.get("appId");
        if (appId != null && !appId.isEmpty()) {
            config.put("tuiaAppKey", "tk_" + appId);
            config.put("tuiaAppSecret", "ts_" + appId);
        }
        return answer(config);
    }

    private static Map<String, Object> entry(int type, String kind, int pos) {
        int group = type > 10000 ? type / 10 : type;
        String network = group == 1063 || group == 1069 && type > 10000 || group == 1070 ? "gm"
                : group == 1058 || group == 1069 ? "jh" : "api";
        int ecpm = "gm".equals(network) ? 120 : "jh".equals(network) ? 80 : 50;
        return BackendServer.map("adId", type * AD_ID_STEP + pos, "adType", type,
                "posId", network + "-" + kind + "-" + pos, "ecpm", ecpm);
    }

    /** The API ad for an ad id that getAdConfig handed out; a 1055 ad is an app download. */
    private String ad3rd(BackendServer.Request r) {
        long id = parseLong(r.params.get("adId"));
        long type = id / AD_ID_STEP;
        if (id <= 0 || type <= 0) return answer(BackendServer.map("result", null));
        String base = s.url();
        String pkg = "com.example.ad" + id;
        boolean download = type == 1055;
        String image = base + "ad/img/" + id + ".png";
        List<String> imgs = new ArrayList<>();
        imgs.add(image);
        List<String> pv = new ArrayList<>();
        pv.add(base + "adTrack?adId=" + id + "&event=pv");
        Map<String, Object> ad = BackendServer.map(
                "lpUrl", download ? base + "ad/" + pkg + ".apk" : base + "ad/landing.html?adId=" + id,
                "title", "广告" + id,
                "content", download ? "下载应用" + pkg : "查看详情",
                "clkUrl", base + "adTrack?adId=" + id + "&event=click&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__",
                "coverImageUrl", image,
                "imgs", imgs,
                "pvUrls", pv);
        if (download) ad.put("appPkgName", pkg);
        return answer(BackendServer.map("result", ad));
    }

    /** One pending task (state 1) per download ad clicked in this run. */
    private String wakeUp(BackendServer.Request r) {
        List<Map<String, Object>> tasks = new ArrayList<>();
        synchronized (clickedDownloads) {
            for (long id : clickedDownloads) {
                tasks.add(BackendServer.map("pos", tasks.size(), "taskState", 0, "state", 1,
                        "adType", (int) (id / AD_ID_STEP), "gold", WAKE_UP_GOLD, "adTag", "wake",
                        "pkgName", "com.example.ad" + id, "path", "", "createTime", System.currentTimeMillis()));
            }
        }
        return answer(BackendServer.map("result", tasks));
    }

    private static long parseLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String escape(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
