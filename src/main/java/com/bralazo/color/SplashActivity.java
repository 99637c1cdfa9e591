/*
 * Makes sure the picture catalog data is unpacked on disk and then opens MainActivity. onCreate
 * restores unlocked pictures, shows the loading animation and calls requestData. With a network,
 * requestData sends an etag request; depending on the result, either a downloaded zip or the zip
 * bundled in assets is unpacked into filesDir/appdata. loadLocalData then parses those JSON files,
 * caches the items and banners, sets the three ready flags and calls tryEnterMain, which starts
 * MainActivity. Without a network, a retry view is shown, and its button runs requestData again
 * after a short delay.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.loader.Save2DbConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.UnlockPicBean;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.FileManager;
import app.util.FileUtil;
import app.util.GsonProvider;
import app.util.LogUtil;
import app.util.Md5Util;
import app.util.NetworkUtil;
import app.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Wall-clock milliseconds at which this splash was created, set in onCreate and readable by
     * other classes through the static field.
     */
    public static long startTime;
    /**
     * Holds the last six characters of the launch intent's data URI; it stays empty when the
     * activity was started without a data URI.
     */
    public static String schemePicUuid = "";
    /**
     * True when the "first_open_app" preference was still 0 when this splash was created.
     */
    public static boolean firstOpenApp;
    private ImageView progressBar;
    private View warningView;
    private View refreshView;
    private ImageView splashImage;
    private TextView loadingText;//加载中文字
    /**
     * The three ready flags only become true together, at the end of loadLocalData; entering then
     * stops MainActivity from being started a second time.
     */
    private boolean configReady = false;
    private boolean zipReady = false;
    private boolean bannerReady = false;
    private boolean entering = false;

    /**
     * Proceeds only when all three flags are set, and only on the first such call. A repeated
     * loadLocalData would otherwise launch a second MainActivity. VIP and remove-ads state are
     * refreshed just before the launch.
     */
    private void tryEnterMain() {
        LogUtil.info("rx", "checkToEntry");
        if (zipReady && configReady && bannerReady) {
            if (entering) {
                LogUtil.info("rx", "isEntering");
                return;
            }
            entering = true;
            AppDataManager.getInstance().updateVip();
            AppDataManager.getInstance().updateRemoveAds();
            LogUtil.info("rx", "should enter");
            startMainActivity();
        }
    }

    /**
     * Recursively removes everything inside the given directory but leaves the directory itself in
     * place. Exceptions thrown by delete are swallowed, so partial removal goes unreported.
     */
    private void deleteDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                    try {
                        file.delete();
                    } catch (Exception e) {

                    }
                } else {
                    if (file.exists()) {
                        // For a plain file, listFiles returns null, so this recursive call does
                        // nothing and the file is then deleted.
                        deleteDirectory(file);
                        try {
                            file.delete();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
    }

    /**
     * Reads the seven JSON files from the unpacked appdata directory and turns them into
     * PictureData and BannerData through Save2DbConverter. Each non-null result is serialized into
     * its cache directory as main_items or banner_items. The ready flags are set even when parsing
     * returns null, so the app still moves on to MainActivity.
     */
    private void loadLocalData() {
        Gson gson = GsonProvider.getGson();
        String itemJsonPath = FileUtil.getItemsDir(AppDataManager.getInstance().getContext());
        String unzipPath = AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/";
        String bundleJson = FileUtil.readTextFile(unzipPath + "bundle.json");
        String bannerJson = FileUtil.readTextFile(unzipPath + "banner.json");
        String categoryJson = FileUtil.readTextFile(unzipPath + "category.json");
        String picturesJson = FileUtil.readTextFile(unzipPath + "pictures.json");
        String themeJson = FileUtil.readTextFile(unzipPath + "theme.json");
        String dailyJson = FileUtil.readTextFile(unzipPath + "daily.json");
        String collectionJson = FileUtil.readTextFile(unzipPath + "collection.json");

        // The bundle JSON goes into both conversions, here and for the banners below.
        PictureData pictureData = Save2DbConverter.savePictureToDb(bundleJson, categoryJson, picturesJson, themeJson, dailyJson, collectionJson);

        File file = new File(itemJsonPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Only parsed data replaces the in-memory picture data; the current picture uuid starts at
        // the data's PicturePrefix.
        if (pictureData != null) {
            AppDataManager.getInstance().setPictureData(pictureData);
            AppDataManager.getInstance().setCurrentPicUuid(pictureData.PicturePrefix);
            FileUtil.writeTextFile(gson.toJson(pictureData), itemJsonPath + "main_items");
        }

        String bannerPath = FileUtil.getBannerDir(AppDataManager.getInstance().getContext());
        BannerData bannerData = Save2DbConverter.getBannerData(bundleJson, bannerJson);
        file = new File(bannerPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (bannerData != null) {
            FileUtil.writeTextFile(gson.toJson(bannerData), bannerPath + "banner_items");
        }

        configReady = true;
        zipReady = true;
        bannerReady = true;
        tryEnterMain();
    }

    /**
     * Shared by the first start and by the retry button: hides the warning and refresh views,
     * shows the splash image and spinner, and restarts the spinner's animation.
     */
    private void showLoading() {
        warningView.setVisibility(View.INVISIBLE);
        refreshView.setVisibility(View.INVISIBLE);
        splashImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        splashImage.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        loadingText.setText(R.string.Loading);
    }

    /**
     * With no network, shows a toast and the retry view and requests nothing. Otherwise it calls
     * NetworkUtil.url through requestWithEtag. On failure the bundled data is unpacked; on 304 the
     * current appdata is kept; on 200 the body is saved as zipdata/pic.zip and unpacked; any other
     * status falls back to the assets zip. Every path that reaches the network ends in
     * loadLocalData.
     */
    private void requestData() {
        if (NetworkUtil.isNetworkAvailable(SplashActivity.this)) {
            String network = AppUtils.getNetworkType(AppDataManager.getInstance().getContext());
            AnalyticsLogger.logEnterAppNetworkStatus(network);
            // Taken before the request so download_time covers both the request and the streaming;
            // for example, a start at 1000 and a flush at 3500 give 2500.
            final long requestZipTime = System.currentTimeMillis();
            NetworkUtil.requestWithEtag(NetworkUtil.url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.info("luck", "getAppColorData onError");
                    // The assets are unpacked before loadLocalData so appdata has files to read;
                    // unzipAssetsData returns early when the main items can already be loaded.
                    unzipAssetsData();
                    loadLocalData();
                    AnalyticsLogger.logEachConfig(0, e.getMessage());
                    if (AppUtils.isInternetReachable()) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("class", "SplashActivity");
                            json.put("method", "requestDataWithZip");
                            json.put("msg", e.getMessage());
                        } catch (Exception exception) {

                        }
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The etag is handed to unzipServerData, which stores it only after the new
                    // zip unpacks without error.
                    String etg = response.headers().get("etag");
                    LogUtil.info("luck", "onSuccess etg  : " + etg);
                    LogUtil.info("luck", "response.code() : " + response.code());
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("config_status", response.code());
                        jsonObject.put("class", "SplashActivity");
                        jsonObject.put("method", "requestDataWithZip");
                    } catch (JSONException e) {
                    }
                    //没有更新的情况下
                    if (response.code() == 304) {

                    } else if (response.code() == 200) {
                        //更新了 就去拉取zip包处理
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        File dir = new File(AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/zipdata/");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // Each 200 response overwrites the previous pic.zip; the body is copied in
                        // 2048-byte chunks.
                        File file = new File(dir, "pic.zip");
                        try {
                            is = response.body().byteStream();
                            response.body().contentLength();
                            fos = new FileOutputStream(file);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            JSONObject spendTimeJson = new JSONObject();
                            try {
                                long spendTime = System.currentTimeMillis() - requestZipTime;
                                spendTimeJson.put("download_time", spendTime);
                                spendTimeJson.put("network_status", AppUtils.getNetworkType(AppDataManager.getInstance().getContext()));
                                spendTimeJson.put("class", "SplashActivity");
                                spendTimeJson.put("method", "requestDataWithZip$onSuccess");
                            } catch (Exception e) {

                            }
                            unzipServerData(etg, file);
                        } catch (Exception e) {
                            // Any exception while streaming or unpacking the download makes the
                            // code fall back to the zip bundled in assets.
                            unzipAssetsData();
                            if (AppUtils.isInternetReachable()) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("class", "SplashActivity");
                                    json.put("method", "requestDataWithZip");
                                    json.put("msg", e.getMessage());
                                } catch (Exception exception) {

                                }
                            }
                        } finally {
                            try {
                                if (is != null)
                                    is.close();
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                            }
                        }
                    } else {
                        // Any other status, such as 500, is handled like a failed download and
                        // uses the bundled data.
                        unzipAssetsData();
                    }
                    // The response is closed before parsing, and loadLocalData then runs for 304,
                    // 200 and every other status alike.
                    response.close();
                    loadLocalData();
                }
            });
        } else {
            Toast.makeText(SplashActivity.this, "Please check network status", Toast.LENGTH_LONG).show();
            showRetry();
        }
    }

    /**
     * The reverse of showLoading; the animation is cleared first, because a view that is still
     * animating may keep being drawn after it is made invisible.
     */
    private void showRetry() {
        warningView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.VISIBLE);
        splashImage.setVisibility(View.GONE);
        progressBar.clearAnimation();
        progressBar.setVisibility(View.INVISIBLE);
        loadingText.setText(R.string.Refresh);
    }

    private void startLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_loading);
        progressBar.startAnimation(animation);
    }

    /**
     * 处理服务器返回的zip数据
     */
    private void unzipServerData(String etg, File serverZipFile) {
        LogUtil.info("luck", "serverZipFile == " + (serverZipFile == null));
        AnalyticsLogger.logEachConfig(1, "success");
        if (serverZipFile != null && serverZipFile.exists()) {
            File unzipPathFile = new File(AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/");
            if (unzipPathFile.exists()) {
                // appdata is emptied first, so files missing from the new zip do not linger from
                // an older one.
                deleteDirectory(unzipPathFile);
            }
            try {
                FileManager.getInstance().unzipAppData(serverZipFile);
            } catch (IOException e) {
                unzipAssetsData();
                LogUtil.error("unzipAppDataWithPassword error !");
                JSONObject json = new JSONObject();
                try {
                    json.put("class", "SplashActivity");
                    json.put("method", "unZipFileData");
                    json.put("msg", e.getMessage());
                    json.put("md5", Md5Util.md5File(serverZipFile));
                    json.put("size", AppUtils.getFileSizeString(serverZipFile));
                    json.put("filePath", serverZipFile.getAbsolutePath());
                } catch (Exception exception) {
                }
                return;
            }
            // The etag is keyed by the request URL so that the next requestWithEtag can send it.
            PrefsUtil.put(AppDataManager.getInstance().getContext(), NetworkUtil.url, etg);
        }
    }

    /**
     * 直接在安卓的assets目录下获取数据 并更新到data目录下
     */
    private void unzipAssetsData() {
        // If FileManager.loadMainItems returns non-null, the existing data is kept and nothing is
        // unpacked. Otherwise, after a version change an existing appdata is emptied,
        // shipped/pic.zip is copied from assets into zipdata/pic.zip, and that copy is unpacked.
        LogUtil.info("luck", "unZipLocalAssetsData");
        String unzipTempPath = AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/";
        File unzipTempFile = new File(unzipTempPath);

        //step1 如果解压目录 有数据
        if (FileManager.getInstance().loadMainItems() != null) {
            return;
        }
        //step2 解压目录无数据
        if (AppDataManager.getInstance().isVersionChanged(SplashActivity.this) && unzipTempFile.exists()) {
            deleteDirectory(unzipTempFile);
        }
        //如果需要从assets目录里边读取，我需要删除原来的文件，更新成最新的文件
        File originZipFile = new File(AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/zipdata/pic.zip");
        // Any server zip downloaded earlier is removed, so the file at this path is the freshly
        // copied asset.
        if (originZipFile.exists()) {
            originZipFile.delete();
        }
        LogUtil.info("luck", "解压assets目录下的json_zip包");
        InputStream is = null;
        FileOutputStream fos = null;
        File dir = new File(AppDataManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/zipdata/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File zipFile = new File(dir, "pic.zip");
        try {
            is = getAssets().open("shipped/pic.zip");
            fos = new FileOutputStream(zipFile);
            // The asset is copied in 1024-byte chunks; a copy failure is only printed, and the
            // unzip below is still attempted.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the copy failed, this file may be partial or empty; an unzip IOException is logged
        // and otherwise ignored.
        try {
            FileManager.getInstance().unzipAppData(zipFile);
        } catch (IOException e) {
            LogUtil.logInfo("luckluck", "unzipAppDataWithPassword error password assets ! : " + e.getMessage());
            JSONObject json = new JSONObject();
            try {
                json.put("class", "SplashP");
                json.put("method", "unZipFileData&assetsFile");
                json.put("msg", e.getMessage());
                json.put("md5", Md5Util.md5File(zipFile));
                json.put("size", AppUtils.getFileSizeString(zipFile));
            } catch (Exception exception) {

            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadingText = findViewById(R.id.text);
        refreshView = findViewById(R.id.refresh);
        progressBar = findViewById(R.id.progressBar);
        warningView = findViewById(R.id.warning);
        splashImage = findViewById(R.id.iv_splash);
        AppUtils.loadImage(this, "file:///android_asset/webp/splash.webp", splashImage);
        // Read before recordFirstOpen is called, so firstOpenApp reflects the state before this
        // launch.
        long firstOpenTime = (long) PrefsUtil.get(this, "first_open_app", 0L);
        firstOpenApp = firstOpenTime == 0;
        startTime = System.currentTimeMillis();
        // Counts the splash starts of this process: 1 on a cold start, more on a same-day restart.
        AppDataManager.startAppCount++;
        AppDataManager.getInstance().recordFirstOpen();
        // An empty or null unlock JSON skips the restore. Otherwise the parsed bean is stored, and
        // each of its uuids is registered as unlocked.
        String unlockJson = AppDataManager.getInstance().getUnlockInfoJson();
        if (!TextUtils.isEmpty(unlockJson)) {
            TypeToken<UnlockPicBean> token = new TypeToken<UnlockPicBean>() {
            };
            UnlockPicBean unlockPicBean = GsonProvider.getGson().fromJson(unlockJson, token.getType());
            AppDataManager.getInstance().setUnlockPicBean(unlockPicBean);
            List<String> uuids = unlockPicBean.uuids;
            // A null or empty uuid list leaves the unlocked set unchanged.
            if (uuids != null && uuids.size() > 0) {
                for (String uuid : unlockPicBean.uuids) {
                    AppDataManager.getInstance().addUnlockedUuid(uuid);
                }
            }
        }

        // Retry shows the loading state first and waits 380 ms before requesting again, so the
        // spinner is visible before any toast or result appears.
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadingText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData();
                    }
                }, 380);
            }
        });
        showLoading();
        requestData();
        Uri uri = getIntent().getData();
        if (uri != null) {
            String url = uri.toString();
            if (!TextUtils.isEmpty(url)) {
                int length = url.length();
                String uuid = url.substring(length - 6, length);
                if (!TextUtils.isEmpty(uuid)) {
                    LogUtil.error("scheme pic_uuid : " + uuid);
                    schemePicUuid = uuid;
                }
            }
        }
    }

    /**
     * The splash finishes whenever it is paused, including when MainActivity comes to the front,
     * so Back never returns to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
