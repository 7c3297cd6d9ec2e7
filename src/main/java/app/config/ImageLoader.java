/*
 * Downloads an image on a new thread, decodes it, and sets it on the ImageView from the main
 * thread. Each call opens its own connection and thread, and nothing is cached between calls.
 */
package app.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
    private static final String TAG = "ImageLoader";

    public static void loadImage(final ImageView imageView, final String url) {
        final Handler handler = new Handler(Looper.getMainLooper());
        TaskRunner.newThread("image_loader", new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    final Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        // The whole stream is decoded before the connection is disconnected.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                    // Views may only be touched on the UI thread, so the result is posted to the
                    // main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // Errors from connecting or reading are logged, and the view is left as it
                    // was.
                    LogUtils.error(TAG, "load failed: " + e);
                }
            }
        }).start();
    }
}
