// Stand-in for the content SDK's novel reader page (an empty Activity).
package com.bytedance.novel.view;

import android.app.Activity;

public class NovelReaderActivity extends Activity {
}
