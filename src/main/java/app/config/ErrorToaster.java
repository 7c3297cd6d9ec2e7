package app.config;

import android.content.Context;
import android.widget.Toast;

public class ErrorToaster {

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
