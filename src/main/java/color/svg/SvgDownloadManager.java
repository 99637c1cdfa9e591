/*
 * Downloads picture art over HTTP into the app's art directory and reports progress and completion
 * to registered listeners. startTask skips items already on disk. Otherwise it builds the request
 * URL and enqueues an asynchronous call tagged with the picture uuid. The response body is
 * streamed into a ".temp" file and then renamed to the uuid plus ".bin". Listeners get the uuid as
 * the path only when that rename succeeds. One lazily built client wraps every response body so
 * that reading it reports progress, and cancelTask finds calls through that client's dispatcher by
 * the same uuid tag.
 */
package color.svg;

import android.util.Log;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;

import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.FileUtil;
import app.util.LogUtil;
import app.util.NetworkUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SvgDownloadManager {
    /**
     * Created once and reused, because cancelTask can only see calls queued or running on this
     * client's dispatcher.
     */
    private OkHttpClient httpClient;

    /**
     * Added and removed on the UI thread while downloads notify from OkHttp's threads, so each
     * notification walks a snapshot.
     */
    private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Holder idiom: the JVM creates the single instance on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static SvgDownloadManager instance = new SvgDownloadManager();
    }

    public static SvgDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    private SvgDownloadManager() {
    }

    /**
     * The interceptor wraps each response body in ProgressResponseBody, so progress fires while
     * onResponse reads the stream. Connect timeout is 20 s and read timeout is 60 s.
     */
    private OkHttpClient getClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new color.svg.ProgressListener() {
                        @Override
                        public void onProgress(long bytesWritten, long contentLength, boolean done) {
                            // Percentage of bytes read so far, e.g. 512000 of 2048000 bytes gives
                            // 25. A body of unknown length (-1) reports none.
                            if (contentLength <= 0) return;
                            int progress = (int) ((bytesWritten * 1.0f / contentLength) * 100);
                            // Progress carries an empty path instead of the uuid. It runs on the
                            // OkHttp thread that reads the body, not on the main thread.
                            notifyProgress("", progress);
                            Log.d("SvgDownloadManager", "下载中 : " + progress);
                        }
                    })).build();
                }
            }).connectTimeout(20, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
        }
        return httpClient;
    }

    /**
     * Final location is the art directory plus the uuid tag plus ".bin", so uuid "abc" maps to
     * "abc.bin".
     */
    public static File getFile(String url) {
        return new File(getDownloadDir(), fileName(url));
    }

    private static String fileName(String url) {
        return url + ".bin";
    }

    private static String getDownloadDir() {
        return FileUtil.getSvgDir(AppDataManager.getInstance().getContext());
    }

    /**
     * Sits beside the final file as "abc.bin.temp", so the rename stays within one directory.
     */
    private File getTempFile(String url) {
        return new File(getDownloadDir(), fileName(url) + ".temp");
    }

    /**
     * Skips null entries. Callbacks run on the calling thread, which is an OkHttp thread for
     * downloads.
     */
    private void notifyFinished(String path, String response) {
        for (DownloadListener pl : listeners) {
            if (pl != null) {
                pl.onFinished(path, response);
            }
        }
    }

    private void notifyProgress(String path, int percent) {
        for (DownloadListener pl : listeners) {
            pl.onProgress(path, percent);
        }
    }

    /**
     * Runs asynchronously. The uuid rides as the request's tag; file names, success events and
     * listener callbacks identify the download by it.
     */
    private void download(String url, final String uuid) {
        final long start = System.currentTimeMillis();
        final Request request = new Request.Builder()
                .url(url)
                .tag(uuid)
                .header("Accept", "text/plain")
                .build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SvgDownloadManager", e.toString());
                // Listeners get an empty path plus the error text, the same shape as a failed
                // response, and analytics records a zero-size attempt.
                final String errorMsg = "Download File Failure : " + e.getMessage();
                notifyFinished("", errorMsg);

                AnalyticsLogger.logGameLevel(uuid, "0kb", 0, "0", e.getMessage());
                if (AppUtils.isInternetReachable()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("url", url);
                        jsonObject.put("class", "SvgDownloadManager");
                        jsonObject.put("method", "startTask");
                        jsonObject.put("msg", e.getMessage());
                    } catch (JSONException e1) {
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The request's tag, the picture uuid, is the download's identity for file names and
                // callbacks; cancelTask matches on the same string.
                String path = (String) call.request().tag();
                // Stays empty, as on failure, unless the art is stored under its final name.
                String finishedPath = "";
                if (response.body() != null) {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    OutputStream output = null;
                    try {
                        is = response.body().byteStream();
                        response.body().contentLength();
                        // An error status carries no art, so its body is not stored.
                        if (!response.isSuccessful()) {
                            throw new IOException("Download File Failure : " + response.code());
                        }
                        // Writing to a temporary name means a partial copy never sits at the name
                        // getFile returns.
                        File file = getTempFile(path);

                        fos = new FileOutputStream(file);
                        // Reads 4 KB at a time into a 1 MB write buffer, so most disk writes
                        // happen in large blocks.
                        output = new BufferedOutputStream(fos, 1 * 1024 * 1024);
                        int count = 0;
                        byte[] data = new byte[4096];
                        while ((count = is.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.flush();
                        // Flushed and closed before the rename so every byte is on disk under the
                        // temporary name first.
                        output.close();

                        Log.d("SvgDownloadManager", "下载完成： " + path);
                        File desFile = getFile(path);
                        // renameTo reports failure through its return value rather than an
                        // exception. On false, finishedPath stays empty.
                        boolean success = file.renameTo(desFile);
                        Log.d("SvgDownloadManager", "重命名文件：" + success);
                        if (success) {
                            finishedPath = path;
                        }

                        // Elapsed time in seconds, rounded to two places. For example, 1234 ms
                        // becomes 1.234 s and then 1.23 s, and 2,460,000 bytes over 1.23 s gives
                        // 2,000,000 bytes/s. A time that rounds to 0.00 divides by zero in double
                        // arithmetic, which gives Infinity (cast to Long.MAX_VALUE), or NaN (cast
                        // to 0) for an empty file.
                        double downloadTime = (System.currentTimeMillis() - start) * 1.0f / 1000;
                        double downloadTimeRound = new BigDecimal(downloadTime).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        long fileLen = desFile.length();
                        long downloadSpeed = (long) (fileLen / downloadTimeRound);
                        AnalyticsLogger.logGameLevel(path, AppUtils.getFileSizeString(desFile), downloadTimeRound, AppUtils.formatFileSize(downloadSpeed) + "/s", "success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (output != null)
                                output.close();
                        } catch (IOException e) {
                            LogUtil.logInfo("SvgDownloadManager", e.toString());
                        }
                    }
                }
                // Reached for every response, including non-success statuses and caught
                // exceptions, which report the empty path.
                notifyFinished(finishedPath, response.message());
            }
        });
    }

    /**
     * Duplicates are detected with equals, so registering the same listener twice has no effect.
     */
    public void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Both call collections are scanned, and every call whose tag (picture uuid) equals url is
     * cancelled. url must be non-null.
     */
    public void cancelTask(String url) {
        // A call may be waiting in the queue or already executing, so both lists are checked.
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (url.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (url.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * The list is already copy-on-write, so this lock only serializes removals.
     */
    public void removeListener(DownloadListener listener) {
        synchronized (this) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Null items are logged and ignored. Already-downloaded items finish at once with uuid as the
     * path, as downloads do.
     */
    public void startTask(final ItemInfo item) {
        if (item == null) {
            LogUtil.error("startTask error: null");
            return;
        }
        // Art_data is the source for the request URL, and Uuid names the file and identifies the
        // task.
        String url = item.Art_data;
        String uuid = item.Uuid;
        if (FileUtil.isSvgDownloaded(item)) {
            LogUtil.error("startTask  hasFileDownloaded");
            // Reported synchronously on the caller's thread, before any network work.
            notifyFinished(uuid, "hasFileDownloaded");
            return;
        }
        // The file is fetched from the built URL, not Art_data.
        String newUrl = NetworkUtil.buildUrl(url);
        download(newUrl, uuid);
        LogUtil.debug("startTask： " + newUrl);
    }

    public interface DownloadListener {
        void onProgress(String path, int progress);

        void onFinished(String path, String response);
    }

}
