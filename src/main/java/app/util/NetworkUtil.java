/*
 * Holds one shared OkHttpClient, built by initClient with a 10-second connect timeout. It serves a
 * conditional ETag request and a blocking file download. Helpers build API urls and check
 * connectivity. initClient must run before requestWithEtag or download, since both use the client
 * field directly.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bralazo.color.AppDataManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class NetworkUtil {

    private static OkHttpClient client;
    public static String url = "https://assets.example/production/color/all/pic.zip";

    /*
     * Sends a request carrying the ETag stored for this url.
     * */
    public static void requestWithEtag(String url, Callback callback) {
        // The ETag is stored in preferences under the url itself; when none is stored, the header
        // is sent with an empty value.
        String tag = (String) PrefsUtil.get(AppDataManager.getInstance().getContext(),url,"");
        LogUtil.info("luck","etg : " + tag);
        Request request = new Request.Builder()
                .url(url)
                .header("If-None-Match", tag)
                .build();
        // enqueue returns at once. The callback runs on an OkHttp thread, and a 304 status reaches
        // onResponse, not onFailure.
        client.newCall(request).enqueue(callback);
    }

    /**
     * Fetches url into file on the calling thread; an error status fails as a failed request does.
     */
    public static void download(String url, File file) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(url + ": " + response.code());
            }
            // Okio.sink writes the file from its start, replacing old contents. The try blocks
            // close both the sink and the response even when writing fails.
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
        }
    }

    public static String buildUrl(String path) {
        String base = AppDataManager.getInstance().getCurrentPicUuid();
        // isEmpty also covers null. The path is appended as is, with no separator added.
        if (TextUtils.isEmpty(base)) {
            base = "http://api.example/color/";
        }
        return base + path;
    }


    public static void initClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * Returns whether an active network is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Reports false when there is no context, no connectivity service or no active network.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connectivity != null) {
            info = connectivity.getActiveNetworkInfo();
        }
        if (info != null) {
            return info.isAvailable();
        } else {
            return false;
        }
    }
}
