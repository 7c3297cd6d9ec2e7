/*
 * Holds server-driven settings as mutable static fields with built-in defaults and fills them from
 * asynchronous HTTP POST replies. requestConfig and requestBehaviorConfig each parse a {code,
 * data} JSON reply and overwrite their fields only when code is 1. Both write auth_type and the
 * same agreement URLs, so whichever reply is applied last wins. requestConfig also persists
 * reviewing_splash_ad under key_ad_status, which isAdEnabled reads back, including on later
 * launches. Until a reply has been applied, readers see the defaults.
 */
package app.config;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {
    private static final String TAG = RemoteConfig.class.getSimpleName();

    public static String appChannel = "";
    /**
     * Sent as is_get_oaid with each config request.
     */
    public static int oaidState = 0;
    private static AtomicBoolean configLoading = new AtomicBoolean(false);

    public static String versionName = "1.0";
    public static String updateFlag = "no_need";
    /**
     * Defaults to true and also falls back to true when a config reply lacks reviewing_splash_ad;
     * the value is then persisted for isAdEnabled.
     */
    public static boolean reviewingSplashAd = true;

    /**
     * These are replaced by whatever either config reply sends, and optString gives an empty
     * string when a key is missing, so the defaults don't survive an incomplete reply.
     */
    public static String userAgreementUrl = "http://h5.app.example/user?package_name=com.example.app"; // 用户协议
    public static String userPrivacyUrl = "http://h5.app.example/?package_name=com.example.app";       // 用户隐私协议
    public static String userCancelUrl = "http://static.app.example/xss_h5/test/index.html#/is_log_out"; // 注销协议
    public static String helpCenterUrl = "http://static.app.example/xss_h5/test/index.html#/help_center"; // 帮助中心

    public static int reviewing = 0;                                // 是否正在审核
    /**
     * Starts true but becomes false when a config reply lacks is_encrypt, since optBoolean
     * defaults to false; reportPrivacyPolicy checks it on every call.
     */
    public static boolean encryptEnabled = true;                    // 是否启用加密

    public static boolean adVideoLimit = false;                     // 广告视频限制
    /**
     * Falls back to "d" when stream_ad_flag is missing from config_data.
     */
    public static String streamAdFlag = "d";                        // 信息流广告标识
    public static int streamCount = 0;
    public static int gdtDialog = 0;                                // 广点通弹窗

    /**
     * Replaced by the behavior reply; an absent key leaves an empty string rather than the
     * default.
     */
    public static String noviceReward = "8.8";                      // 新手奖励
    public static String noviceGuide = "d";                         // 新手引导

    public static String showTime = "d";

    public static boolean shuangkaiRoot = true;                     // "双开"、"一键Root"功能开关
    /**
     * Stays 1 when the behavior reply omits reco_switch.
     */
    public static int recoSwitch = 1;                               // 推荐开关

    /**
     * These game values have non-zero defaults, but each becomes 0 when its key is missing from
     * the game object of a behavior reply.
     */
    public static int mainSsTtl = 120;
    public static int mainSsShowTime = 120;

    public static int redCircleTime = 10;
    public static int redCircleLimit = 3;
    public static int goldCoinMax = 10000;
    public static int goldCoinMin = 5000;
    public static int redRewardForcedTime = 10;

    /**
     * Updated only when the config reply carries flag_data.
     */
    public static String huoshanFlag = "s0";
    /**
     * Set from the behavior reply with "s3" mapped to "s1", so it is never "s3" after a reply.
     */
    public static String blessingFlag = "s0";

    public static int launchCount = 0;
    public static int authType = 0;
    public static String blessingContent = "";
    public static int blessingLimit = 0;
    /**
     * Has no default, so it is null until a behavior reply sets it.
     */
    public static String blessingCash;
    public static int videoRewardTtl = 120;

    /**
     * reportPrivacyPolicy posts each of these only when it isn't empty, and it never resets them.
     */
    public static String pendingReportUrl = "";
    public static String pendingPrivacyUrl = "";
    public static boolean videoFlag = false;

    /**
     * Stays null until a behavior reply carries random_weight.
     */
    public static JSONArray blessingRandomWeight = null;
    public static long lastTimestamp = 0;

    /**
     * Logs a u_request_config event, bumps a persistent request counter, then posts to the config
     * endpoint and returns before the reply arrives.
     */
    public static void requestConfig() {
        LogUtils.debug("MiitHelper", "start request config");
        Map<String, String> params = new HashMap<>();
        params.put("request_config", System.currentTimeMillis() + "");
        params.put("is_get_oaid", RemoteConfig.oaidState + "");
        // get_count starts at 1 and is saved incremented, so the first call reports 1 and the next
        // 2, across launches as well.
        int getCount = PrefsHelper.getInt("file_answer_data", "key_request_config", 1);
        params.put("get_count", getCount + "");
        // Goes through EventReporter, so on a first enter this event is only cached locally.
        EventReporter.reportEvent("u_request_config", params);
        PrefsHelper.putInt("file_answer_data", "key_request_config", ++getCount);

        // The params map above feeds only the analytics event; the request itself gets no extra
        // fields here.
        RetrofitHttpManager.post("https://api.app.example/config").execute(new BaseHttpCallback() {

            @Override
            public void onSuccess(Object data) {
                // The cast assumes the callback delivers the raw reply as a String.
                String result = (String) data;
                handleResponse(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleResponse(String result) {
                // The base callback sees the reply before it is parsed.
                super.onSuccess(result);
                try {
                    LogUtils.debug(TAG, "requestConfig=" + result);
                    // Expected shape: {code, data:{config_data:{...}, reviewing,
                    // reviewing_splash_ad, is_encrypt, novice_guide, show_time, shuangkai_root,
                    // flag_data:{huoshan_flag}}}.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");

                    // Any other code leaves every field unchanged. A missing data or config_data
                    // object throws into the catch, which stops the assignments at that point and
                    // keeps what was already set.
                    if (code == 1) {
                        JSONObject configData = data.optJSONObject("config_data");
                        authType = configData.optInt("auth_type");
                        userAgreementUrl = configData.optString("user_agreement");
                        userPrivacyUrl = configData.optString("user_privacy_url");
                        userCancelUrl = configData.optString("user_cancel_url");
                        helpCenterUrl = configData.optString("help_center_url");

                        adVideoLimit = configData.optBoolean("ad_video_limit");
                        streamAdFlag = configData.optString("stream_ad_flag", "d");
                        streamCount = configData.optInt("stream_count");
                        gdtDialog = configData.optInt("gdt_dialog", 0);

                        reviewing = data.optInt("reviewing");
                        reviewingSplashAd = data.optBoolean("reviewing_splash_ad", true);
                        encryptEnabled = data.optBoolean("is_encrypt");

                        noviceGuide = data.optString("novice_guide");
                        showTime = data.optString("show_time");
                        shuangkaiRoot = data.optBoolean("shuangkai_root");
                        // Persisted so isAdEnabled returns this value later, even after a restart
                        // before a new reply arrives.
                        PrefsHelper.putBoolean("file_user_data", "key_ad_status", reviewingSplashAd);

                        JSONObject flagData = data.optJSONObject("flag_data");
                        if (flagData != null) {
                            huoshanFlag = flagData.optString("huoshan_flag");
                        }

                        // activate is read last, so ActivateHelper.activate runs only after all
                        // the fields above have been applied.
                        boolean checkActivate = configData.optBoolean("activate");
                        if (checkActivate) {
                            ActivateHelper.activate();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Posts to the behavior config endpoint and, on code 1, applies the agreement URLs plus the
     * recommendation, novice, game and blessing settings; errors are ignored.
     */
    public static void requestBehaviorConfig(BehaviorConfigCallback callBack) {
        RetrofitHttpManager.post("https://api.app.example/behaviors/config").execute(new BaseHttpCallback() {

            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                handleResponse(result);
            }

            @Override
            public void onError(ApiException e) {
            }

            public void handleResponse(String result) {
                LogUtils.debug("dev", "/behaviors/config " + result);
                try {
                    // Expected shape: {code, data:{config_data, reco_switch, novice_reward,
                    // video_flag, game:{..., show_gold_coin:{min, max}, blessing:{...}},
                    // flag_data:{blessing_flag}}}.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");

                    if (code == 1) {
                        JSONObject configData = data.optJSONObject("config_data");

                        // 用户信息配置
                        authType = configData.optInt("auth_type");
                        userAgreementUrl = configData.optString("user_agreement");
                        userPrivacyUrl = configData.optString("user_privacy_url");
                        userCancelUrl = configData.optString("user_cancel_url");
                        helpCenterUrl = configData.optString("help_center_url");


                        recoSwitch = data.optInt("reco_switch", 1);
                        noviceReward = data.optString("novice_reward");
                        videoFlag = data.optBoolean("video_flag", false);

                        // If game, show_gold_coin, blessing or flag_data is missing, the
                        // dereference throws and the catch ends parsing, so later fields keep
                        // their previous values.
                        JSONObject gameObject = data.optJSONObject("game");
                        mainSsShowTime = gameObject.optInt("main_ss_show_time");
                        mainSsTtl = gameObject.optInt("main_ss_ttl");
                        redCircleTime = gameObject.optInt("red_circle_time");
                        redCircleLimit = gameObject.optInt("red_circle_limit");
                        redRewardForcedTime = gameObject.optInt("red_reward_forced_time");

                        JSONObject showGoldCoin = gameObject.optJSONObject("show_gold_coin");
                        goldCoinMin = showGoldCoin.optInt("min");
                        goldCoinMax = showGoldCoin.optInt("max");

                        JSONObject blessingObject = gameObject.optJSONObject("blessing");
                        blessingLimit = blessingObject.optInt("limit");
                        blessingCash = blessingObject.optString("cash");
                        blessingContent = blessingObject.optString("content");
                        blessingRandomWeight = blessingObject.optJSONArray("random_weight");
                        videoRewardTtl = blessingObject.optInt("video_reward_ttl");

                        JSONObject flagData = data.optJSONObject("flag_data");
                        blessingFlag = flagData.optString("blessing_flag");

                        // For example, a reply of "s3" stores "s1", while "s2" is kept as is.
                        if (blessingFlag.equals("s3")) {
                            blessingFlag = "s1";
                        }

                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public interface BehaviorConfigCallback {
    }

    /**
     * Posts to the agreement_force endpoint; both the reply and any error are ignored.
     */
    public static void requestAgreementForce() {
        RetrofitHttpManager.post("http://api.app.example/agreement_force").execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                handleResponse(result);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void handleResponse(String result) {

            }
        });
    }

    // 上报隐私协议
    public static void reportPrivacyPolicy() {

        // The two URLs go out as separate requests to the same endpoint, each with a single
        // business_data field.
        if (!pendingPrivacyUrl.equals("")) {
            Map<String, String> params = new HashMap<>();
            params.put("url", pendingPrivacyUrl);
            // business_data is the Gson JSON {"url": ...}, AES-encrypted through AesUtils when
            // encryptEnabled is true and sent as plain JSON otherwise.
            String businessParameters = encryptEnabled ? AesUtils.encrypt(new Gson().toJson(params)) : new Gson().toJson(params);

            PostRequest postRequest = RetrofitHttpManager.post("http://api.app.example/report_privacy_policy");
            postRequest.params("business_data", businessParameters);
            postRequest.execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object data) {
                    String result = (String) data;
                    handleResponse(result);
                }

                @Override
                public void onError(ApiException e) {

                }

                public void handleResponse(String result) {

                }
            });
        }
        // Independent of the block above, so with both URLs set, two posts are sent.
        if (!pendingReportUrl.equals("")) {
            Map<String, String> paramsReport = new HashMap<>();
            paramsReport.put("url", pendingReportUrl);
            String businessParametersReport = encryptEnabled ? AesUtils.encrypt(new Gson().toJson(paramsReport)) : new Gson().toJson(paramsReport);

            PostRequest postRequestReport = RetrofitHttpManager.post("http://api.app.example/report_privacy_policy");
            postRequestReport.params("business_data", businessParametersReport);
            postRequestReport.execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object data) {
                    String result = (String) data;
                    handleResponse(result);
                }

                @Override
                public void onError(ApiException e) {

                }

                public void handleResponse(String result) {

                }
            });
        }
    }

    /**
     * Posts to pass_rup; on success the base callback gets the reply first, and then it is parsed
     * as {code, data}.
     */
    public static void requestPassRup() {
        RetrofitHttpManager.post("http://api.app.example/pass_rup").execute(new BaseHttpCallback() {
            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                handleResponse(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleResponse(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Guarded by its own monitor. A callback added twice is stored twice, and each removeListener
     * call drops one occurrence.
     */
    private static final List<BooleanCallback> listeners = new ArrayList<>();

    public static void addListener(BooleanCallback callback) {
        synchronized (listeners) {
            listeners.add(callback);
        }
    }

    public static void removeListener(BooleanCallback callback) {
        synchronized (listeners) {
            listeners.remove(callback);
        }
    }

    // 广告状态,默认开启
    public static boolean isAdEnabled() {
        // Reads the value saved by requestConfig and returns true until a config reply has been
        // stored.
        return PrefsHelper.getBoolean("file_user_data", "key_ad_status", true);
    }
}
