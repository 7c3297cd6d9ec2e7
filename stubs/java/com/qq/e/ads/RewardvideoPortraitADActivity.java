// Stand-in for the ad SDK's rewarded-video page (an empty Activity).
package com.qq.e.ads;

import android.app.Activity;

public class RewardvideoPortraitADActivity extends Activity {
}
