/*
 * Runs RemoteConfig's requests against LocalServer, whose base URL is put in the appbox.server
 * system property once for the whole class. Each test sets the server's answer and then waits on a
 * log line, a preference or a static field, because the answers arrive on other threads. Between
 * them the tests cover the main config being applied only for code 1, the behaviour config
 * requested by a share click, three plain POST requests, and a posted message that switches
 * HomeActivity's tab.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drameria.kan.home.HomeActivity;
import com.drameria.kan.home.me.PersonFragment;
import com.liquid.box.R;
import com.liquid.box.StandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private static final String U = "file_user_data";
    /**
     * Expected values appear at 343 in this order: auth_type 2, the four URLs, ad_video_limit
     * true, stream_ad_flag sf, stream_count 4, gdt_dialog 1, reviewing 2, the false splash and
     * encrypt flags, ng, st, shuangkai_root false and huoshan_flag hf.
     */
    private static final String CONFIG = "{'code':1,'data':{'config_data':{'auth_type':2,'user_agreement':'ua',"
            + "'user_privacy_url':'up','user_cancel_url':'uc','help_center_url':'hc','ad_video_limit':true,"
            + "'stream_ad_flag':'sf','stream_count':4,'gdt_dialog':1,'activate':true},'reviewing':2,"
            + "'reviewing_splash_ad':false,'is_encrypt':false,'novice_guide':'ng','show_time':'st',"
            + "'shuangkai_root':false,'flag_data':{'huoshan_flag':'hf'}}}";

    @BeforeClass
    public static void server() throws Exception {
        // Set before any test runs, so every request in this class goes to the local server.
        System.setProperty("appbox.server", LocalServer.start());
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void reset() {
        // The server's list is static and outlives each test.
        LocalServer.requests.clear();
        PrefsHelper.putBoolean(U, "is_first_enter", false);
    }

    private static void answer(String json) {
        // A null answer makes the server reply with HTTP 500.
        LocalServer.answer = json == null ? null : json.getBytes();
    }

    private static void awaitLog(String tag, String text) throws InterruptedException {
        // ShadowLog keeps android.util.Log output, so this polls until a message under the tag
        // contains the text.
        StandIn.await(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text)));
    }

    @Test
    public void requestConfigSetsTheFieldsOnlyOnCode1() throws Exception {
        // A marker value: if either failing answer were applied, huoshan_flag would overwrite it.
        RemoteConfig.huoshanFlag = "x";
        answer(CONFIG.replace("'code':1", "'code':0"));
        RemoteConfig.requestConfig();
        // The server reads answer when each request arrives, so the test waits until the code-0
        // reply has been handled before changing it.
        awaitLog("RemoteConfig", "requestConfig=");
        answer(null);
        RemoteConfig.requestConfig();
        // The HTTP 500 reply ends in BaseHttpCallback's onError.
        awaitLog("BaseHttpCallback", "onError");
        assertEquals("x", RemoteConfig.huoshanFlag);
        // activate was true in the code-0 config, yet it was not stored.
        assertFalse(PrefsHelper.getBoolean(U, "key_activated", false));

        answer(CONFIG);
        RemoteConfig.requestConfig();
        // key_activated comes from activate:true and only gets set once a code-1 answer is
        // applied.
        StandIn.await(() -> PrefsHelper.getBoolean(U, "key_activated", false));
        assertEquals("2 ua up uc hc true sf 4 1 2 false false ng st false hf", RemoteConfig.authType + " "
                + RemoteConfig.userAgreementUrl + " " + RemoteConfig.userPrivacyUrl + " " + RemoteConfig.userCancelUrl
                + " " + RemoteConfig.helpCenterUrl + " " + RemoteConfig.adVideoLimit + " " + RemoteConfig.streamAdFlag
                + " " + RemoteConfig.streamCount + " " + RemoteConfig.gdtDialog + " " + RemoteConfig.reviewing + " "
                + RemoteConfig.reviewingSplashAd + " " + RemoteConfig.encryptEnabled + " " + RemoteConfig.noviceGuide
                + " " + RemoteConfig.showTime + " " + RemoteConfig.shuangkaiRoot + " " + RemoteConfig.huoshanFlag);
        assertFalse(RemoteConfig.isAdEnabled());
        // stream_count 4 is also written to file_answer_data; the read's default of 1 shows the
        // value was really stored.
        assertEquals(4, PrefsHelper.getInt("file_answer_data", "key_request_config", 1));
    }

    @Test
    public void shareClickRequestsTheBehaviorConfig() throws Exception {
        answer("{'code':1,'data':{'config_data':{},'reco_switch':0,'novice_reward':'nr','video_flag':true,"
                + "'game':{'main_ss_show_time':6,'main_ss_ttl':8,'red_circle_time':5,'red_circle_limit':4,"
                + "'red_reward_forced_time':7,'show_gold_coin':{'min':1,'max':2},'blessing':{'limit':3,"
                + "'cash':'0.3','content':'bc','random_weight':[1],'video_reward_ttl':9}},"
                + "'flag_data':{'blessing_flag':'s3'}}}");
        // A share click with a null argument is enough to send the behaviour config request.
        ShareClickHelper.onShareClick(null);
        StandIn.await(() -> "s1".equals(RemoteConfig.blessingFlag));
        // Order: reco_switch 0, novice_reward nr, video_flag true, main_ss_show_time 6,
        // main_ss_ttl 8, red_circle_time 5, red_circle_limit 4, red_reward_forced_time 7, gold
        // coin min 1 and max 2, blessing limit 3, cash 0.3, content bc, random_weight [1],
        // video_reward_ttl 9.
        assertEquals("0 nr true 6 8 5 4 7 1 2 3 0.3 bc [1] 9", RemoteConfig.recoSwitch + " "
                + RemoteConfig.noviceReward + " " + RemoteConfig.videoFlag + " " + RemoteConfig.mainSsShowTime + " "
                + RemoteConfig.mainSsTtl + " " + RemoteConfig.redCircleTime + " " + RemoteConfig.redCircleLimit + " "
                + RemoteConfig.redRewardForcedTime + " " + RemoteConfig.goldCoinMin + " " + RemoteConfig.goldCoinMax
                + " " + RemoteConfig.blessingLimit + " " + RemoteConfig.blessingCash + " "
                + RemoteConfig.blessingContent + " " + RemoteConfig.blessingRandomWeight + " "
                + RemoteConfig.videoRewardTtl);
        // Exactly one request is made, to the behaviour path with an empty body, hence the
        // trailing space.
        assertEquals("[/behaviors/config ]", LocalServer.requests.toString());
    }

    @Test
    public void postsOnlyThePendingUrlThenAgreementAndRup() throws Exception {
        answer("{'code':1}");
        // With encryptEnabled false, the report body checked below is form-encoded JSON.
        RemoteConfig.encryptEnabled = false;
        RemoteConfig.pendingPrivacyUrl = "p";
        // Only the non-empty pending privacy URL ends up in the report body.
        RemoteConfig.pendingReportUrl = "";
        RemoteConfig.reportPrivacyPolicy();
        RemoteConfig.requestAgreementForce();
        RemoteConfig.requestPassRup();
        // Once three requests arrive, the 300 ms pause lets any extra one show. Sorting is needed
        // because the three may arrive in any order.
        StandIn.await(() -> LocalServer.requests.size() >= 3);
        Thread.sleep(300);
        List<String> requests = new ArrayList<>(LocalServer.requests);
        Collections.sort(requests);
        // The body decodes to business_data={"url":"p"}; the other two posts have empty bodies.
        assertEquals("[/agreement_force , /pass_rup , /report_privacy_policy business_data=%7B%22url%22%3A%22p%22%7D]",
                requests.toString());
    }

    @Test
    public void postMessageSelectsTheTabInHomeActivity() {
        // Code 0 leaves the config alone for whatever requests HomeActivity makes while it starts.
        answer("{'code':0}");
        RemoteConfig.reviewing = 0;
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        MessageEventPoster.postMessage("key_my_page");
        // 400 ms lets the posted message and the tab switch it causes run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // With reviewing 0, key_my_page selects tab 3, which holds PersonFragment.
        assertEquals(3, controller.get().bottomNavigationView.currentTab);
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.tab_container) instanceof PersonFragment);
        // Tears the activity down, so it does not stay behind as the current activity.
        controller.pause().stop().destroy();
    }
}
