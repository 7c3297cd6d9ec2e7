// Stand-in for the content SDK's news detail page (an empty Activity).
package com.bytedance.sdk.dp.act;

import android.app.Activity;

public class DPNewsDetailActivity extends Activity {
}
