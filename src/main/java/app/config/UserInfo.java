/*
 * Holds the current user's account and reward state as a lazily created singleton. It restores
 * that state from a JSON string in file_user_data when first created and writes it back with
 * save(). login() and updateUserInfo() post to the server; a reply with code 1 merges its data
 * object into the fields, saves, and reports success to the optional listener. fill() and save()
 * use the same JSON keys, so every saved field is restored, while roundStartTime, roundTipShown,
 * firstWithdrawGuide and roundDuration live only in memory.
 */
package app.config;

import android.text.TextUtils;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static final String TAG = "UserInfo";
    private static final String FILE = "file_user_data";
    private static final String KEY_USER_INFO = "key_user_info";
    private static final String URL_LOGIN = "http://api.app.example/user/login";
    private static final String URL_USER_INFO = "http://api.app.example/user/info";

    /**
     * Created on the first getInstance(); the synchronized getter keeps racing threads from
     * building two instances.
     */
    private static UserInfo instance;

    /**
     * This field is static, yet save() writes it and fill() reads it back under red_circle_count
     * like the instance fields.
     */
    public static int roundCount;
    public static long roundStartTime;

    public boolean roundTipShown;
    public int displayMode;
    public double progressValue;
    public double progressMax;
    public String progressDesc = "";
    public boolean firstWithdrawGuide;
    public int superRedState;

    private String userId = "";
    private String gender = "";
    private boolean loggedIn;
    private double cash;
    private long gold;
    private int goldVideoCount;
    private boolean redCircleGuide;
    /**
     * Stays 3 until a saved or server value arrives; getAllRoundCount returns this limit.
     */
    private int redCircleLimit = 3;
    private long roundDuration;

    public interface UserUpdateListener {
        void onUserUpdated(boolean success);
    }

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    private UserInfo() {
        // Runs once per process, on the first getInstance(). A missing or empty entry leaves the
        // defaults, and unparseable JSON is logged and ignored.
        String saved = PrefsHelper.getString(FILE, KEY_USER_INFO, "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                fill(new JSONObject(saved));
            } catch (JSONException e) {
                LogUtils.error(TAG, "saved user info: " + e);
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getGender() {
        return gender;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isTravel() {
        return !loggedIn;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    /**
     * The add and set methods change memory only; call save() to persist.
     */
    public void addCash(double cash) {
        this.cash += cash;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public void addGold(long gold) {
        this.gold += gold;
    }

    public int getGoldVideoCount() {
        return goldVideoCount;
    }

    public void setGoldVideoCount(int goldVideoCount) {
        this.goldVideoCount = goldVideoCount;
    }

    public boolean isRedCircleEnabled() {
        return redCircleGuide;
    }

    public void setRedCircleLimit(int redCircleLimit) {
        this.redCircleLimit = redCircleLimit;
    }

    public int getAllRoundCount() {
        // Returns the round limit, not roundCount.
        return redCircleLimit;
    }

    public long getRoundDuration() {
        // A stored remaining time wins; 0 or less falls back to RemoteConfig.redCircleTime treated
        // as seconds, so 30 gives 30000 ms. CircularProgressView.pauseProgress stores the
        // remaining milliseconds here.
        return roundDuration > 0 ? roundDuration : RemoteConfig.redCircleTime * 1000L;
    }

    public void setRoundDuration(long roundDuration) {
        this.roundDuration = roundDuration;
    }

    public void save() {
        // Serializes the persisted fields into one JSON string under key_user_info, replacing the
        // previous entry. If put throws, for example on a NaN cash value, the error is logged and
        // the old entry stays.
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            data.put("gender", gender);
            data.put("is_login", loggedIn);
            data.put("cash", cash);
            data.put("gold", gold);
            data.put("red_circle_count", roundCount);
            data.put("red_circle_limit", redCircleLimit);
            data.put("red_circle_guide", redCircleGuide);
            data.put("gold_video_count", goldVideoCount);
            data.put("display_mode", displayMode);
            data.put("progress_value", progressValue);
            data.put("progress_max", progressMax);
            data.put("progress_desc", progressDesc);
            data.put("super_red_state", superRedState);
            PrefsHelper.putString(FILE, KEY_USER_INFO, data.toString());
        } catch (JSONException e) {
            LogUtils.error(TAG, "save: " + e);
        }
    }

    public void login() {
        // Sends only the device id; the reply goes through a UserCallback with no listener, so the
        // result is only applied and logged.
        RetrofitHttpManager.post(URL_LOGIN)
                .params("device_id", GlobalConfig.getInstance().getDeviceId())
                .execute(new UserCallback(null));
    }

    public void updateUserInfo(UserUpdateListener listener) {
        // Posts with no parameters; the listener, which may be null, learns whether a code 1 reply
        // was applied.
        RetrofitHttpManager.post(URL_USER_INFO).execute(new UserCallback(listener));
    }

    private void fill(JSONObject data) {
        // Each opt call defaults to the current value, so keys missing from data leave their
        // fields unchanged and a partial reply updates only what it names.
        userId = data.optString("user_id", userId);
        gender = data.optString("gender", gender);
        loggedIn = data.optBoolean("is_login", loggedIn);
        cash = data.optDouble("cash", cash);
        gold = data.optLong("gold", gold);
        roundCount = data.optInt("red_circle_count", roundCount);
        redCircleLimit = data.optInt("red_circle_limit", redCircleLimit);
        redCircleGuide = data.optBoolean("red_circle_guide", redCircleGuide);
        goldVideoCount = data.optInt("gold_video_count", goldVideoCount);
        displayMode = data.optInt("display_mode", displayMode);
        progressValue = data.optDouble("progress_value", progressValue);
        progressMax = data.optDouble("progress_max", progressMax);
        progressDesc = data.optString("progress_desc", progressDesc);
        superRedState = data.optInt("super_red_state", superRedState);
    }

    /**
     * An inner, non-static class, so fill() and save() act on the enclosing UserInfo.
     */
    private class UserCallback extends BaseHttpCallback<String> {
        private final UserUpdateListener listener;

        UserCallback(UserUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            // success stays false for a code other than 1 or for a body that cannot be parsed;
            // nothing is filled or saved in either case.
            boolean success = false;
            try {
                JSONObject obj = new JSONObject(response);
                // optInt gives 0 when code is missing, so such a reply counts as a failure.
                if (obj.optInt("code") == 1) {
                    JSONObject data = obj.optJSONObject("data");
                    // A code 1 reply without a data object still saves and reports success, with
                    // the fields unchanged.
                    if (data != null) {
                        fill(data);
                    }
                    save();
                    success = true;
                }
            } catch (JSONException e) {
                LogUtils.error(TAG, "bad answer: " + e);
            }
            // This is reached on every path, including the JSON error, so the listener hears
            // exactly one result per reply.
            notifyListener(success);
        }

        @Override
        public void onError(ApiException e) {
            super.onError(e);
            // Transport and API errors report false without touching the stored data.
            notifyListener(false);
        }

        private void notifyListener(boolean success) {
            if (listener != null) {
                listener.onUserUpdated(success);
            }
        }
    }
}
