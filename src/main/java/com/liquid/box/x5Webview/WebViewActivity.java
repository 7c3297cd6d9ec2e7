/*
 * Shows a URL in a plain WebView. startWebViewActivity puts the URL in the url extra, lets an
 * optional provider add more extras, and starts this activity, whose onCreate loads that extra.
 */
package com.liquid.box.x5Webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.liquid.box.R;

public class WebViewActivity extends Activity {

    public interface ExtrasProvider {
        void addExtras(Intent intent);
    }

    public static void startWebViewActivity(Context context, String url, ExtrasProvider provider) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // The provider runs after url is set, so it can also replace url.
        if (provider != null) {
            provider.addExtras(intent);
        }
        // Starting an activity from a non-Activity context, such as the Application, requires
        // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
