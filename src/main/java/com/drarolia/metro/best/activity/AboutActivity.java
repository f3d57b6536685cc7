/*
 * Shows the installed app's version on an about screen and runs an in-app update flow. Tapping the
 * check-version text starts a background thread that asks AccountService for the server's app
 * record. On result 0 it posts DOWNLOAD_VERSION to handlermain, whose handler fills the copyable
 * download link and calls version() to compare version codes held in SysApp. When the server code
 * is higher, a dialog offers the update, and accepting opens a progress dialog and a thread that
 * streams the APK to external storage, reporting through the shared progress field and handler
 * messages. When the download finishes, the archive's package name and signatures are compared
 * with the installed app before the installer is launched.
 */
package com.drarolia.metro.best.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.po.SysApp;
import com.drarolia.metroshare.express.utils.Log;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.NativeDataService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    TextView tv_vername;
    TextView tv_link;
    TextView tv_check_version;
    ProgressBar mProgress;
    /**
     * Installed version code, filled by getPackageInfo; it stays 0 if the package info can't be
     * read.
     */
    int versionCode = 0;
    /**
     * Percent downloaded, written by the download thread and read by the handler on DOWNLOAD
     * messages; it keeps its last value between downloads.
     */
    int progress = 0;
    String versionName = "";
    String desc = "";
    /**
     * Copied to the clipboard by tv_link and fetched by downloadApkThread, so it must be set from
     * SysApp before a download starts.
     */
    String downloadUrl = "";
    /**
     * Server version code parsed in version(); compared with the installed code, and saved as the
     * skipped version when the user declines.
     */
    int tversionCode = 0;
    /**
     * Nonzero means the update can't be postponed: version() then leaves out the decline button.
     */
    int force = 0;
    private Dialog mDownloadDialog;
    /**
     * Message codes for handlermain; it dispatches only values above 0.
     */
    private static final int DOWNLOAD = 11;
    private static final int DOWNLOAD_FINISH = 12;
    private static final int DOWNLOAD_NULL = 13;
    private static final int DOWNLOAD_VERSION = 15;
    TextView tv_progress;
    /* 下载包保存路径 */
    private String mSavePath;

    private final String mPageName = getClass().getName();
    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.activity_about);
        TextView tv_title = (TextView) findViewById(R.id.topbar_title);
        tv_vername = (TextView) findViewById(R.id.tv_vername);
        tv_check_version = (TextView) findViewById(R.id.tv_check_version);
        tv_link = (TextView) findViewById(R.id.tv_link);
        // 标题
        tv_title.setText(this.getString(R.string.mine_about_us));
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.topbar_back);
        btn_back.setOnClickListener(this);
        tv_check_version.setOnClickListener(this);

        // Must run before the next line so versionName holds the installed name instead of its
        // empty default.
        getPackageInfo();
        // 得到程序的版本
        tv_vername.setText(versionName);
        tv_link.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                this.finish();
                break;
            case R.id.tv_check_version:
                // The "checking" toast shows even when the network check below fails and no
                // request is sent.
                Waiter.alertErrorMessage("正在检测新版本...", getApplicationContext());
                if (AndroidTools.netWorkAvailable(this)) {
                    // The server call runs off the main thread; its outcome comes back only
                    // through handlermain.
                    new Thread(checkVersion).start();
                }
                break;
            case R.id.tv_link:
                // Copies whatever link is held now; before a version check succeeds, that is still
                // the initial value.
                String notice = downloadUrl;
                android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(notice);
                Waiter.alertErrorMessage(this.getString(R.string.copy_success), this);
                break;
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so the UI work below runs
     * there while worker threads only send message codes.
     */
    Handler handlermain = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                switch (msg.what) {
                    case DOWNLOAD_VERSION:
                        // Without a SysApp instance, neither the link nor the version comparison
                        // is updated.
                        if (SysApp.getInstance() != null) {
                            if (SysApp.getInstance().getDownloadUrl() != null) {
                                downloadUrl = SysApp.getInstance().getDownloadUrl();
                                tv_link.setText(downloadUrl + " " + getString(R.string.copy_link));
                            }
                            version();
                        }
                        break;
                    case DOWNLOAD:
                        // 设置进度条
                        mProgress.setProgress(progress);
                        tv_progress.setText("已下载：" + progress);
                        break;
                    case DOWNLOAD_FINISH:
                        // 隐藏当前下载对话框
                        mDownloadDialog.dismiss();
                        // 安装 APK 文件
                        installApk();
                        break;
                    // Sent when external storage isn't mounted; the toast tells the user to update
                    // manually.
                    case DOWNLOAD_NULL:
                        mDownloadDialog.dismiss();
                        Waiter.alertErrorMessage("您手机没有SD卡或者SD卡不可写\n可以手动下载更新", getApplicationContext());
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Only a result of exactly 0 moves on to the comparison; a null or other result leaves the
     * screen unchanged, and exceptions are only logged.
     */
    Runnable checkVersion = new Runnable() {
        public void run() {
            try {
                HashMap<String, Object> param = new HashMap<String, Object>();
                Integer res = AccountService.getInstance().dogetAppVersion(param,
                        AboutActivity.this.getApplicationContext(), AboutActivity.this.getApplication());
                if (null != res && res == 0) {
                    handlermain.sendEmptyMessage(DOWNLOAD_VERSION);
                }
            } catch (Exception e) {
                Log.e("IndexActivity", e.getMessage(), e);
            }
        }
    };

    /**
     * Reads the installed package's code and name into the fields; on lookup failure both keep
     * their defaults.
     */
    private void getPackageInfo() {
        PackageInfo pinfo = null;
        try {
            pinfo = Waiter.getAppPackageInfo(this.getApplication());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            // 返回版本号
            versionCode = pinfo.versionCode;
            // 返回版本名称
            versionName = pinfo.versionName;
        }
    }

    /**
     * 检测新版本
     */
    private void version() {
        // The installed code is read again into a local that shadows the field of the same name.
        PackageInfo pinfo = null;
        try {
            pinfo = Waiter.getAppPackageInfo(this.getApplication());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = 0;
        if (pinfo != null) {
            versionCode = pinfo.versionCode;
        }
        // versionName is overwritten with the server's name for the dialog title, so after this it
        // no longer holds the installed name.
        if (SysApp.getInstance().getVersionName() != null) {
            versionName = SysApp.getInstance().getVersionName();
        }
        if (SysApp.getInstance().getDescription() != null) {
            desc = SysApp.getInstance().getDescription();
        }
        if (SysApp.getInstance().getVersionCode() != null) {
            // An equal or lower server code ends with a "latest version" toast; for example,
            // installed 12 against server 12 or 11 returns here. parseInt throws on a non-numeric
            // code.
            tversionCode = Integer.parseInt(SysApp.getInstance().getVersionCode());
            if (versionCode == tversionCode) {
                Waiter.alertErrorMessage("目前已是最新版本!", getApplicationContext());
                return;
            }
            if (versionCode > tversionCode) {
                Waiter.alertErrorMessage("目前已是最新版本!", getApplicationContext());
                return;
            }
        }
        if (SysApp.getInstance().getDownloadUrl() != null) {
            downloadUrl = SysApp.getInstance().getDownloadUrl();
        }
        // If the server sends no flag, force keeps its current value, 0 at first, which keeps the
        // decline button.
        if (SysApp.getInstance().getForceUpgrade() != null) {
            force = Integer.parseInt(SysApp.getInstance().getForceUpgrade());
        }
        // 版本判断
        if (versionCode < tversionCode) {
            // 显示提示对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Reached only when the server code is higher; if the server gave no code,
            // tversionCode keeps its earlier value, 0 at first, and no dialog appears.
            builder.setTitle("检测到新版本" + versionName);
            String body = desc + "\n\n" + "是否下载安装新版本？";
            builder.setMessage(body);
            // 更新
            builder.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 显示下载对话框
                    showDownloadDialog();
                }
            });
            // 稍后更新
            if (force == 0) {
                // Declining stores tversionCode through NativeDataService as the version the user
                // passed on.
                builder.setPositiveButton("暂不更新",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NativeDataService.getInstance().saveNativeVersion(getApplicationContext(), tversionCode);
                                dialog.dismiss();
                            }
                        });
            }
            builder.show();
        }
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The progress bar and label come from the inflated layout and must exist before the
        // download thread posts DOWNLOAD messages, which is why the thread is started last.
        builder.setTitle("正在下载,请稍候");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        tv_progress = (TextView) v.findViewById(R.id.tv_progress);
        builder.setView(v);
        mDownloadDialog = builder.create();
        mDownloadDialog.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        mDownloadDialog.show();
        // 下载文件
        new downloadApkThread().start();
    }

    /**
     * 下载apk文件
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            // Runs on its own thread and touches the UI only through handlermain messages or
            // posts.
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    // Writes into a "download" folder at the root of external storage; mkdir
                    // creates only that last folder.
                    mSavePath = sdpath + "download";
                    URL url = new URL(downloadUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // Fixed file name, so each download overwrites the previous file.
                    File apkFile = new File(mSavePath, "bgmetro.apk");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    for (;;) {
                        int numread = bis.read(buf);
                        if (numread == -1) {
                            // 下载完成
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                        // The running byte total feeds the percent below.
                        count += numread;
                        // 计算进度条位置
                        if (length > 0) {
                            // Float division then truncation; for example, 1536 of 3000 bytes
                            // gives 51.2, stored as 51. When the server reports no size, length is
                            // not positive and progress isn't recomputed.
                            progress = (int) (((float) count / length) * 100);
                        }
                        // 更新进度
                        handlermain.sendEmptyMessage(DOWNLOAD);
                    }
                    // Both streams are closed before the finish message, so the file is complete
                    // when installApk reads it.
                    fos.close();
                    is.close();
                    // Installation starts when the percent reached 100 or the size was unknown;
                    // otherwise no message is sent.
                    if (progress == 100 || length <= 0) {
                        handlermain.sendEmptyMessage(DOWNLOAD_FINISH);
                    }
                } else {
                    // SD卡不可用
                    handlermain.sendEmptyMessage(DOWNLOAD_NULL);
                }
            } catch (MalformedURLException e) {
                // A bad link and any I/O failure both end in notifyDownloadFailed.
                e.printStackTrace();
                notifyDownloadFailed();
            } catch (IOException e) {
                e.printStackTrace();
                notifyDownloadFailed();
            }
        }
    }

    /**
     * 下载失败时关闭下载对话框并提示
     */
    private void notifyDownloadFailed() {
        // post runs the dismissal and toast on handlermain's thread rather than on the download
        // thread.
        handlermain.post(new Runnable() {
            public void run() {
                mDownloadDialog.dismiss();
                Waiter.alertErrorMessage("下载失败\n可以手动下载更新", getApplicationContext());
            }
        });
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Same directory and name the download thread wrote; mSavePath is set only by that thread.
        File apkfile = new File(mSavePath, "bgmetro.apk");
        if (!apkfile.exists()) {
            return;
        }
        // A package whose name or signatures differ from this app is deleted without an install
        // prompt.
        if (!isSignedLikeThisApp(apkfile)) {
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the package installer start in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        startActivity(i);
        // Closes the about screen after handing off to the installer.
        finish();
    }

    /**
     * 校验安装包与当前应用的包名和签名一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        // Returns false when the archive can't be parsed, carries no signatures, or declares
        // another package name.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element in order, so count
            // and order must match as well.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
