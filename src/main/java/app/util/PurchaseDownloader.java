/*
 * Fetches a zip over HTTP with OkHttp on a plain background thread, writes each file entry under
 * the target folder, then fetches the thumbnail. onStart runs on the caller's thread before any
 * work; one of onSuccess or onFailed follows, posted to the main looper through the shared
 * handler. Any IOException or RuntimeException at any step ends in onFailed, even if some files
 * were already written.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads a material pack (a zip) and unpacks it into the item's folder. */
public class PurchaseDownloader {
    public interface DownloadListener {
        void onStart();

        void onSuccess(List<String> paths);

        void onFailed();
    }

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PurchaseDownloader(FragmentActivity activity) {
    }

    /**
     * Unpacks the zip at url into folder and saves the thumbnail beside it as "folder.dat" (the
     * pack's icon in the editors' lists). The listener is called on the main thread with the
     * unpacked files' paths.
     */
    public void download(FragmentActivity activity, String url, String thumbUrl, String name, String title,
                         DownloadListener listener, String folder) {
        listener.onStart();
        // Network and disk work run off the caller's thread, with one new thread per download.
        new Thread(() -> {
            try {
                File dir = new File(folder);
                List<String> paths = new ArrayList<>();
                try (InputStream in = open(url); ZipInputStream zip = new ZipInputStream(in)) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        File file = new File(dir, entry.getName());
                        // Folder entries write nothing; their files bring their own paths.
                        if (entry.isDirectory()) continue;
                        // Parent folders are created on demand, which also creates folder itself
                        // for top-level entries.
                        file.getParentFile().mkdirs();
                        copy(zip, file);
                        paths.add(file.getAbsolutePath());
                    }
                }
                // A pack with no files counts as a failure, and the thumbnail is then not fetched.
                if (paths.isEmpty()) throw new IOException("empty pack " + name);
                try (InputStream in = open(thumbUrl)) {
                    // The thumbnail goes to a sibling file named after the folder plus .dat, e.g.
                    // /x/pack becomes /x/pack.dat.
                    copy(in, new File(folder + ".dat"));
                }
                handler.post(() -> listener.onSuccess(paths));
            } catch (IOException | RuntimeException e) {
                handler.post(listener::onFailed);
            }
        }).start();
    }

    private InputStream open(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            // The response is closed before throwing because its body is never handed out; the
            // message carries the status code and URL.
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        // The caller owns the returned stream; the try-with-resources blocks above close it.
        return response.body().byteStream();
    }

    private static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports end of stream; an existing target file is
            // overwritten.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
