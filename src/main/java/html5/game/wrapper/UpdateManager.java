/*
 * Shows a translucent strip that downloads a new APK on a worker thread, reports progress through
 * a Handler, and hands the finished file to the system installer. m_apkInfo must be set before the
 * activity is created, since onCreate starts downloading m_apkInfo.apkName at once. Progress and
 * completion arrive as messages on m_handler; on completion the temp file is renamed to the APK
 * and the install intent is started, and when that returns the APK is deleted and Logo is told to
 * start its check again. Errors, and a confirmed back press, end the activity after sending Logo a
 * message naming what happened.
 */
package html5.game.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import html5.game.wrapper.download.network.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateManager extends Activity {
    /**
     * Values of msg.what handled by m_handler.
     */
    public static final int DOWNLOAD_NET_EXCEPTION = 5;
    public static final int DOWN_OVER = 6;
    public static final int GET_APK_INFO = 4;
    private static final String TAG = "Update";
    public static final int UPDATE_OVER = 3;
    public static final int UPDATE_PROCESS = 2;
    /**
     * Shared download description read by onCreate for the APK and by Resource.download for its
     * resUrl; Destroy clears it.
     */
    public static CApkVersionInfo m_apkInfo;
    private Handler m_handler;
    public FileDownloader m_loader;
    public ProgressBar m_pBar;
    private TextView m_process;
    private TextView m_title;

    public static void Destroy() {
        m_apkInfo = null;
    }

    /**
     * Returns the response body line by line with a newline after each line, whatever the status
     * code; a missing entity gives an empty string. Connect and read timeouts are 15 seconds, and
     * the client is shut down even when reading throws.
     */
    public static String getContent(String url) throws Exception {
        StringBuilder xml = new StringBuilder();
        HttpGet getRequest = new HttpGet(url);
        HttpClient defaultHttpClient = new DefaultHttpClient();
        HttpParams hp = defaultHttpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(hp, 15000);
        HttpConnectionParams.setSoTimeout(hp, 15000);
        try {
            HttpResponse getResponse = defaultHttpClient.execute(getRequest);
            HttpEntity entity = getResponse.getEntity();
            if (entity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
                try {
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        xml.append(line + "\n");
                    }
                } finally {
                    reader.close();
                }
            }
        } finally {
            defaultHttpClient.getConnectionManager().shutdown();
        }
        return xml.toString();
    }

    /**
     * Falls back to -1 when the package info cannot be found.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    /**
     * Falls back to an empty string when the package info cannot be found.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }

    /**
     * Returns the meta-data value as text, or null when the key is absent or any lookup fails; a
     * numeric value comes back as its decimal string.
     */
    private static String getMetaData(Context context, String key) {
        Object value;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && (value = metaData.get(key)) != null) {
                return value.toString();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChid(Context context) {
        return getChannelCode(context);
    }

    public static String getChannelCode(Context context) {
        return getMetaData(context, "chid");
    }

    /**
     * Request code 100 routes the installer's return to the matching branch in onActivityResult.
     */
    private void Update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "fifa_wrapper.apk")), "application/vnd.android.package-archive");
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // The APK is deleted and Logo resumes whatever the install result, so a cancelled
                // install also moves on to the check.
                File apkFile = new File(Config.sdcardPath + "/fifa_wrapper.apk");
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                Logo.handler.sendEmptyMessage(Logo.HANDLER_START_CHECK);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The +1 here and the -1 in onStop keep Browser's count balanced across each start and
        // stop of this activity.
        Browser.addCount(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Browser.addCount(-1);
    }

    @SuppressLint({"HandlerLeak"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_manager);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window takes 30 percent of the screen height at full width and 0.8 opacity; with
        // full width, lp.x works out to 0.
        lp.height = (int) (display.getHeight() * 0.3d);
        lp.width = display.getWidth();
        lp.alpha = 0.8f;
        lp.x = (display.getWidth() - lp.width) / 2;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.RIGHT);
        this.m_title = (TextView) findViewById(R.id.title);
        setTitle(R.string.downloading);
        this.m_title.setText(R.string.please_wait);
        this.m_process = (TextView) findViewById(R.id.process);
        this.m_pBar = (ProgressBar) findViewById(R.id.progressBar1);
        this.m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_PROCESS:
                        UpdateManager.this.m_pBar.setProgress(msg.arg1);
                        // arg1 is a byte count: with max 2048000 and arg1 1024000 the text reads
                        // 50%    1000k. The percent uses getProgress, which the bar clamps to max,
                        // while the k figure uses the raw arg1.
                        float num = (float) UpdateManager.this.m_pBar.getProgress() / UpdateManager.this.m_pBar.getMax();
                        int result = (int) (100.0f * num);
                        UpdateManager.this.m_process.setText(result + "%    " + (msg.arg1 / 1024) + "k");
                        return;
                    case UPDATE_OVER:
                        // The download is written to fifa_wrapper.tmp and only renamed here on
                        // UPDATE_OVER, so the installer is handed the completed file.
                        File dnFile = new File(Config.sdcardPath + "/fifa_wrapper.tmp");
                        File updateFile = new File(Config.sdcardPath + "/fifa_wrapper.apk");
                        dnFile.renameTo(updateFile);
                        UpdateManager.this.Update();
                        return;
                    case GET_APK_INFO:
                        UpdateManager.this.m_process.setText(R.string.downloading);
                        return;
                    case DOWNLOAD_NET_EXCEPTION:
                        // Stops the loader, tells Logo about the network failure and closes this
                        // screen.
                        UpdateManager.this.m_loader.kill();
                        Logo.handler.sendEmptyMessage(Logo.NET_EXCEPTION);
                        UpdateManager.this.finish();
                        return;
                    case DOWN_OVER:
                        // After ending the loader, control falls through to default and the base
                        // handler.
                        UpdateManager.this.m_loader.end();
                    default:
                        super.handleMessage(msg);
                        return;
                }
            }
        };
        // Starts the download immediately; m_handler must exist first because it is passed to the
        // loader.
        downFile(m_apkInfo.apkName);
    }

    /**
     * Runs off the UI thread; a missing card, a failure message of sdcard_full or server no
     * response, or any other failure is mapped to its Logo code and the activity finishes. If
     * create returns false nothing is downloaded and the activity stays open.
     */
    public void downFile(String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        throw new Exception("no_sdcard");
                    }
                    UpdateManager.this.m_loader = new FileDownloader();
                    if (UpdateManager.this.m_loader.create(UpdateManager.this, url, Environment.getExternalStorageDirectory(), UpdateManager.this.m_handler)) {
                        // The bar's maximum is the file size, so the UPDATE_PROCESS byte counts
                        // map straight onto it.
                        UpdateManager.this.m_pBar.setMax(UpdateManager.this.m_loader.getFileSize());
                        UpdateManager.this.m_loader.download();
                    }
                } catch (Exception e) {
                    if ("no_sdcard".equals(e.getMessage())) {
                        Logo.handler.sendEmptyMessage(Logo.HANDLER_NO_SDCARD);
                    } else if ("sdcard_full".equals(e.getMessage())) {
                        Logo.handler.sendEmptyMessage(Logo.HANDLER_SDCARD_FULL);
                    } else if ("server no response".equals(e.getMessage())) {
                        Logo.handler.sendEmptyMessage(Logo.HANDLER_SERVER_NO_RESPONSE);
                    } else {
                        Logo.handler.sendEmptyMessage(Logo.NET_EXCEPTION);
                    }
                    UpdateManager.this.finish();
                }
            }
        }).start();
    }

    /**
     * The positive answer aborts: it kills the loader if the worker has made one, asks Logo to
     * reload and closes; the negative button only dismisses, and the download goes on.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (UpdateManager.this.m_loader != null) {
                        UpdateManager.this.m_loader.kill();
                    }
                    Logo.handler.sendEmptyMessage(Logo.HANDLER_RELOAD);
                    UpdateManager.this.finish();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into a confirm dialog instead of closing the activity
        // directly; the dialog strings come from Logo's home context.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setTitle(R.string.warm_and_prompt);
            ad.setMessage(Logo.getInstance().home.getString(R.string.break_download));
            ad.setButton(Logo.getInstance().home.getString(R.string.button_ok), this.listener);
            ad.setButton2(Logo.getInstance().home.getString(R.string.button_cancel), this.listener);
            ad.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
