/*
 * Checks a version endpoint and, when the server reports a newer version than the installed one,
 * offers an update that downloads the APK and launches the package installer. The main path is
 * update(), then showUpdateDialog, then DownloadUtil with a horizontal progress dialog, then
 * installNewApk. A second path, showProgressBar then downAppFile, downloads on a background thread
 * with HttpDownloadUtils using the loadurl stored by update(), then asks through haveDownLoad
 * before installing. Both paths write the same file name in the same external-storage folder that
 * installNewApk opens.
 */
package com.lorvedex.xiaoyu.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorvedex.xiaoyu.app.Urls;
import com.lorvedex.xiaoyu.http.CallBackUtil;
import com.lorvedex.xiaoyu.http.OkhttpUtil;
import com.lorvedex.xiaoyu.util.DownloadUtil;
import com.lorvedex.xiaoyu.util.HttpDownloadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 版本更新
 */

public class UpdateApk {

    private Context mContext;
    private FragmentManager mfragmentmanager;
    /**
     * Created only by showProgressBar and cancelled in haveDownLoad, so haveDownLoad expects
     * showProgressBar to have run first.
     */
    private ProgressDialog pBar;
    /**
     * File name shared by both download paths and by installNewApk, so all three point at the same
     * file.
     */
    private String appName = "xiaoyu.apk";
    public ProgressDialog myProgressDialog;
    /**
     * Filled from the server response in update() and read by the background download thread; it
     * stays empty until a response with code 0 has arrived.
     */
    public String loadurl = "";

    public UpdateApk(Context context, FragmentManager fragmentmanager) {
        this.mContext = context;
        this.mfragmentmanager = fragmentmanager;
    }

    /**
     * Sends a GET with no parameters; a network failure or a nonzero code shows a toast, otherwise
     * the versions are compared and the update is offered.
     */
    public void update() {
        Map<String, String> map = new HashMap<>();
        OkhttpUtil.okHttpGet(Urls.GET_VERSION, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("===response1===" + response);
                // The response is parsed into an untyped map, and the casts below require code to
                // be an Integer and version to be a map of strings.
                Map mapBase = JSONObject.parseObject(response, Map.class);
                if (((Integer) mapBase.get("code")) == 0) {
                    Map<String, String> mapVersion = (Map<String, String>) mapBase.get("version");
                    // Versions are compared as floats: with installed 1.2 and server 1.3, 1.3 >
                    // 1.2 holds and the dialog appears, while an equal or lower server version
                    // shows nothing.
                    Float fcurrent_version = Float.parseFloat(getVersion(mContext));
                    Float fnewest_version = Float.parseFloat(mapVersion.get("android_version"));
                    String fandroid_url = mapVersion.get("android_url");
                    loadurl = fandroid_url;
                    if (fnewest_version > fcurrent_version) {
                        // Passing false for mustUpdate keeps the negative button visible, so the
                        // user can defer the update.
                        showUpdateDialog(String.valueOf(fcurrent_version), "", fandroid_url, false);
                    }
                } else {
                    Toast.makeText(mContext, (String) mapBase.get("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * @param version 当前版本号
     * @param content 新版本更新内容
     */
    public void showUpdateDialog(String version, String content, final String url, Boolean mustUpdate) {

        // The dialog comes from the static factory; the positive callback runs the download, and
        // the negative one is empty, so deferring just closes the dialog.
        UpdateDialog dialog = UpdateDialog.newInstance(mustUpdate, "更新版本", "版本更新", "稍后更新",
                "立刻更新", new UpdateDialog.setOnHintListener() {
                    @Override
                    public void onPositive() {
                        final ProgressDialog progressDialog = new ProgressDialog(mContext);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式为水平进度条
                        progressDialog.setTitle("正在下载");
                        progressDialog.setMessage("请稍后...");
                        progressDialog.setProgress(0);
                        // With a max of 100, the values passed to onDownloading are shown as a
                        // percentage.
                        progressDialog.setMax(100);
                        progressDialog.show();
                        // Because it is not cancellable, a back press cannot close it
                        // mid-download; only the success or failure callbacks below dismiss it.
                        progressDialog.setCancelable(false);
                        // The file is saved under appName in the xiaoyu/download folder on
                        // external storage, the same location installNewApk reads.
                        DownloadUtil.get().download(mContext, url, Environment.getExternalStorageDirectory().getAbsolutePath() + "/xiaoyu/download/", appName, new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(File file) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Installation starts right after a successful download, with no
                                // confirmation step on this path.
                                installNewApk();
                            }

                            @Override
                            public void onDownloading(int progress) {
                                progressDialog.setProgress(progress);
                            }

                            @Override
                            public void onDownloadFailed(Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(mContext, "下载异常", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNegative() {

                    }
                });
        dialog.show(mfragmentmanager, "");

    }


    /**
     * Entry to the threaded download path; pBar is created here so that haveDownLoad can close it
     * later.
     */
    protected void showProgressBar(String url) {
        pBar = new ProgressDialog(mContext);
        downAppFile(url);
    }

    protected void downAppFile(String url) {
        myProgressDialog = new ProgressDialog(mContext);
        myProgressDialog.setTitle("正在下载");
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myProgressDialog.show();
        // The download runs on its own thread, because downFile is called directly and returns a
        // status code only when it finishes.
        attachThread = new Thread(attachRunnable);
        attachThread.start();
    }

    private Thread attachThread = null;

    private Runnable attachRunnable = new Runnable() {

        @Override
        public void run() {
            HttpDownloadUtils hdu = new HttpDownloadUtils();
            int downloadCode = hdu.downFile(loadurl, Environment.getExternalStorageDirectory().
                    getAbsolutePath() +
                    "/xiaoyu/download/", appName);

            // A result of -1 is treated as no download address found; any other code counts as
            // success.
            if (downloadCode == -1) {
                if (myProgressDialog != null && myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                // A Toast needs a Looper on the calling thread, so one is prepared and run on this
                // worker thread before showing it.
                Looper.prepare();
                Toast.makeText(mContext, "没有找到该文件下载地址", Toast.LENGTH_SHORT).show();
                Looper.loop();
            } else {
                myProgressDialog.dismiss();
                haveDownLoad();
            }
        }
    };


    /**
     * Closes pBar and asks whether to install; only the positive choice calls installNewApk.
     */
    protected void haveDownLoad() {
        pBar.cancel();
        pBar.dismiss();
        UpdateDialog dialog = UpdateDialog.newInstance(false, "下载完成", "是否安装新的应用", "否", "是",
                new UpdateDialog.setOnHintListener() {
                    @Override
                    public void onPositive() {
                        installNewApk();
                    }

                    @Override
                    public void onNegative() {

                    }
                });
        dialog.show(mfragmentmanager, "");


    }

    /**
     * Opens the downloaded file with the APK MIME type so the system installer handles it;
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an activity.
     */
    protected void installNewApk() {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setDataAndType(Uri.fromFile(new File(Environment.
                getExternalStorageDirectory().getAbsolutePath() + "/xiaoyu/download/", appName)),
                "application/vnd.android.package-archive");
        mContext.startActivity(myIntent);
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersion(Context context) {
        // Returns the versionName of this package; if the package lookup fails, a fixed message
        // string is returned in place of a version.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "版本号未获取到";
        }
    }

}
