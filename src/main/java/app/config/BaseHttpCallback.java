/*
 * A base SimpleCallBack that only logs the outcome; subclasses such as UserInfo's callback call
 * super first and then handle the response or the error.
 */
package app.config;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

public class BaseHttpCallback<T> extends SimpleCallBack<T> {
    private static final String TAG = "BaseHttpCallback";

    @Override
    public void onSuccess(T response) {
        LogUtils.debug(TAG, "onSuccess " + response);
    }

    @Override
    public void onError(ApiException e) {
        LogUtils.error(TAG, "onError " + e);
    }
}
