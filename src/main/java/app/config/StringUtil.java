/*
 * True for any string that is neither null nor empty; spaces count as content.
 */
package app.config;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
