/*
 * Streams a URL into a file on a new thread and reports progress and completion on the main
 * thread. The worker copies in 8 KB chunks and posts a progress callback after each chunk. It then
 * closes the streams, disconnects and posts onFinish. Because every post goes to the same
 * main-looper handler, listeners see every progress update before onFinish.
 */
package app.config;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
    private static final String TAG = "Downloader";
    private static final Downloader INSTANCE = new Downloader();

    public interface DownloadListener {
        void onProgress(int progress, int max);

        void onFinish();
    }

    public static Downloader getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final String savePath, final DownloadListener listener) {
        // The handler is created on the caller's thread but bound to the main looper, so listener
        // calls always run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        TaskRunner.newThread("downloader", new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // This value comes from the response's length header; when the server sends no
                    // length it is -1, and that value is passed on as max.
                    final int max = connection.getContentLength();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(savePath)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        int done = 0;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Copied into a final local because the posted Runnable runs later,
                            // after done has moved on.
                            final int progress = done;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progress, max);
                                }
                            });
                        }
                    } finally {
                        // This runs after try-with-resources has already closed both streams.
                        connection.disconnect();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish();
                        }
                    });
                } catch (IOException e) {
                    // Any IOException from connecting, reading or writing ends up here and is
                    // logged; onFinish is posted only after the copy loop completes.
                    LogUtils.error(TAG, "download failed: " + e);
                }
            }
        }).start();
    }
}
