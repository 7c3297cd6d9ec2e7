/*
 * Builds a new IWXAPI on every getApi() call, using the stored context and the wx_app_id string
 * resource as the app id; nothing is cached between calls.
 */
package app.config;

import android.content.Context;

import com.liquid.box.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiProvider {
    private final Context context;

    public WxApiProvider(Context context) {
        this.context = context;
    }

    public IWXAPI getApi() {
        return WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id), true);
    }
}
