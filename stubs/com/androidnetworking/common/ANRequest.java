// Stand-in for Fast Android Networking's ANRequest: a real HTTP download (HttpURLConnection) on its own
// thread to dirPath/fileName via a ".part" file renamed when complete; listeners run on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANRequest {
    private final String url;
    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DownloadProgressListener progressListener;

    ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(DownloadListener listener) {
        // Each call starts a new thread at once, unlike the library, which runs downloads on its
        // own executor.
        Thread thread = new Thread(() -> {
            try {
                download();
                main.post(listener::onDownloadComplete);
            } catch (ANError error) {
                main.post(() -> listener.onError(error));
            }
        }, "AndroidNetworking-download");
        thread.setDaemon(true);
        thread.start();
    }

    private void download() throws ANError {
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) throw new IOException("HTTP " + status + " for " + url);
                long total = connection.getContentLengthLong();
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        long soFar = done;
                        DownloadProgressListener progress = progressListener;
                        if (progress != null) main.post(() -> progress.onProgress(soFar, total));
                    }
                    if (total >= 0 && done != total) throw new IOException("got " + done + " of " + total + " bytes");
                }
            } finally {
                connection.disconnect();
            }
            if (!part.renameTo(file)) throw new IOException("cannot rename " + part + " to " + file);
        } catch (Exception e) {
            part.delete();
            throw new ANError(e.toString(), e);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * The priority is ignored in this stub, while the library uses it to order queued
         * requests.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, dirPath, fileName);
        }
    }
}
