package com.evrerel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class SelectFrameActivity extends Activity {
    /**
     * Request code passed to requestPermissions when write access is missing; a permission-result
     * callback would receive this value.
     */
    public static final int REQUEST_WRITE_STORAGE_PERMISSION = 112;

    private WebView myWebView;
    private String lastUrl;     // 最後に読み込んだURLを保持
    /**
     * Set from the hit-test extra on each long press and read again when the save button is
     * pressed, so it holds the most recently long-pressed target.
     */
    private String imageUrl = "";
    private String frameUrl;  //帧url
    private String imageOrientation;  //照片的方向

    /**
     * Activityの起動時に呼び出されます
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // The layout is set after the orientation lock, so the page is laid out only in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 画面縦表示で固定

        setContentView(R.layout.activity_select_frame);

        myWebView = (WebView) findViewById(R.id.activity_select_frame_webView);
        myWebView.getSettings().setLoadWithOverviewMode(true);      // WebViewの表示をコントロール

            //スクロールバーの調整
        myWebView.setVerticalScrollbarOverlay(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.setScrollbarFadingEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.setVerticalScrollBarEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient( ));

        myWebView.getSettings().setJavaScriptEnabled(true);          // JavaScriptを有効にする

        myWebView.setWebViewClient(new WebViewClient());             //WebViewの設定を行う
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setAppCacheEnabled(false);           //キャッシュを使わないように設定
        myWebView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE);

        // UserAgentにデバイストークンを付与
        SharedPreferences prefs = getSharedPreferences("Haifuri", MODE_PRIVATE);
        String gcmId = prefs.getString( "gcmId", "");
        // The token is appended directly after the existing agent string with no separating space,
        // followed by " ANXAPP/1". If no gcmId was stored, the segment becomes just
        // "deviceToken/".
        myWebView.getSettings().setUserAgentString( myWebView.getSettings().getUserAgentString() + "deviceToken/" + gcmId + " ANXAPP/1");

        // selectFrameActivityを呼び出した際のURLを保持
        lastUrl = this.getIntent().getStringExtra("frameSelectUrl") ;

        // 受け取ったURLを表示
        myWebView.loadUrl(lastUrl);


        // This client replaces the plain WebViewClient set earlier, so the routing and error
        // handling below apply from here on.
        myWebView.setWebViewClient(new WebViewClient() {
            /**
             * リダイレクト指示
             * @param view
             * @param url
             * @return
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, and true stops it. Only
                // the zip/pdf and camera branches leave this false. Every other URL, plain http(s)
                // links included, is not navigated to.
                boolean result = false;
                // zip・pdfは外部アプリで開く
                if (url.endsWith("zip") || url.endsWith("pdf")) {
                    // WebViewは停止
                    myWebView.stopLoading();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // If no installed app can handle the URL, the exception is swallowed and
                        // nothing is shown.
                        SelectFrameActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }

                    // 「native」から始まる場合
                } else if (url.startsWith("native")) {
                    result = true;

                    // 「native://reload」の場合はリロード
                    if (url.equals("native://reload")) {
                        // Reloads the URL received in the launching intent, not whatever page is
                        // currently shown.
                        myWebView.loadUrl(lastUrl);

                        // 「native://download/」の場合は何もしない
                    } else if (url.equals("native://download/")) {

                    }

                } else if (url.startsWith("haifuri://camera/")) {
                    String[] urlQueries = url.substring(17).split("/\\(");
                    // Removes every ")" in the frame part, not only the closing one.
                    String frameUrlQuery = urlQueries[1].replace(")", "");
                    imageOrientation = urlQueries[0];
                    frameUrl = frameUrlQuery;
                    selectedFrame();

                    // それ以外(「file:」から始まる場合も含む)はWebViewで読み込まない
                } else if (url.startsWith("file")) {
                    result = true;
                } else {
                    result = true;
                }

                return result;
            }
            /**
             * HTTPエラー
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The replacement page is loaded from the app's assets, so it displays without a
                // network connection.
                final String errorPageFile = "file:///android_asset/error/error.html";
                myWebView.loadUrl(errorPageFile);
            }
        });
        // 画像保存ダイアログ
        myWebView.setOnLongClickListener(new WebView.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 判定を行う
                WebView webView = (WebView) v;
                // For image hits the extra is the image URL; when there is none, the press is
                // consumed and nothing else happens.
                WebView.HitTestResult hr = webView.getHitTestResult();
                imageUrl = hr.getExtra();
                if (imageUrl == null) {
                    // Returning true marks the long press as handled, so the WebView's own
                    // long-press behaviour is skipped.
                    return true;
                } else if(imageUrl.endsWith("png") ||
                        imageUrl.endsWith("jpg") ||
                        imageUrl.endsWith("jpeg") ||
                        imageUrl.endsWith("bmp")) {
                    // The suffix test above is case-sensitive, so a URL ending in PNG or JPG gets
                    // no dialog.
                    new AlertDialog.Builder(SelectFrameActivity.this)
                            .setTitle("画像保存")
                            .setMessage("")
                            .setPositiveButton("ほぞん", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The same URL is used twice: the constructor argument later
                                    // supplies the saved file's name, and the execute argument is
                                    // the address downloaded.
                                    new HttpConnect(imageUrl, getBaseContext()).execute(imageUrl);
                                }
                            })
                            .setNegativeButton("きゃんせる", null)
                            .show();
                }
                // For both non-image links and images, false leaves the long press unconsumed so
                // default handling also runs.
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Resume Activity
     * ホームボタンやスリープ状態から復帰した場合に呼び出される
     */
    @Override
    protected void onResume() {
        // Immersive flags can be cleared while the activity is away, so they are reapplied every
        // time it returns to the foreground.
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    //选择图框后返回结果
    public void selectedFrame(){
        // The caller reads the chosen frame from the "frameUrl" and "orientation" extras. Calling
        // finish() right after setResult delivers that result.
        Intent i = new Intent();
        i.putExtra("frameUrl",frameUrl);
        i.putExtra("orientation",imageOrientation);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * 写入权限检查
     */
    public boolean checkWritablePermission(Activity act) {

        // Returns true only when the permission is already granted. Otherwise it starts the system
        // request and returns false, so the current download's save is skipped; a later long press
        // downloads and saves again.
        boolean permissionCheck = (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        if (!permissionCheck) {
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE_PERMISSION);

            return false;

        } else {
            return true;
        }
    }
    /**
     * Context Content Provider 格納
     */
    public static void storeToContentProvider(Activity activity, String fileName, String mimetypes) {
        String[] filePaths = {fileName};
        String[] mimeTypes = {mimetypes};

        // Scanning the written file makes it visible to gallery apps. The completion callback is
        // empty, so nothing waits on the scan.
        MediaScannerConnection.scanFile(activity, filePaths, mimeTypes,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }
    /**
     * Non-static inner task, so it keeps a reference to the activity. doInBackground fetches the
     * bytes off the UI thread, and onPostExecute decodes and saves them on the UI thread using the
     * activity's permission check and dialogs.
     */
    protected class HttpConnect extends AsyncTask<String, Integer, byte[]> {
        private static final long NOTIFY_TIMER_INTERVAL = 1;

        private String url;
        private String userAgent;
        private String contentType;
        private Handler handler;
        private Bitmap urlImage;
        private Context context;

        public HttpConnect(String _url, Context _context) {
            super();
            handler = null;
            url = _url;
            context = _context;
            userAgent = "";
        }

        @Override
        protected void onPreExecute() {
            handler = new Handler() {
                @Override
                public void close() {
                }

                @Override
                public void flush() {
                }

                @Override
                public void publish(LogRecord record) {
                }
            };
        }

        @Override
        protected byte[] doInBackground(String... params) {
            publishProgress(0);

            if (params == null || params.length == 0) {
                return null;
            }

            // Cookieを同期するためにつかう(重要)
            CookieSyncManager.createInstance(context);

            // Only the first parameter is used; the constructor's url field is not consulted here.
            String urlString = params[0];

            HttpURLConnection con = null;
            InputStream in = null;
            ByteArrayOutputStream out = null;
            DataOutputStream dout = null;

            try {
                // URL
                URL targetUrl = new URL(urlString);
                con = (HttpURLConnection) targetUrl.openConnection();
                con.setRequestMethod("GET");
                con.setInstanceFollowRedirects(true);
                if (!userAgent.equals("")) {
                    con.setRequestProperty("User-Agent", userAgent);
                }
                con.setConnectTimeout(10000);
                String baseUrl = targetUrl.getProtocol() + "://" + targetUrl.getHost();

                // cookie取得
                CookieHandler.setDefault(new CookieManager());
                try {
                    // getCookie returns null when the host has no cookies. The equals call then
                    // throws, the exception is caught, and the request goes out without a Cookie
                    // header.
                    String cookieString = android.webkit.CookieManager.getInstance().getCookie(baseUrl);
                    if (!cookieString.equals("")) {
                        con.setRequestProperty("Cookie", cookieString);
                    }
                } catch (Exception e) {
                }

            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            // con stays null if the URL was malformed or opening the connection failed, and the
            // task then yields null.
            if (con == null) {
                return null;
            }

            try {
                con.connect();
                if (isCancelled()) return null;
                // Only a 200 response is read. Any other status falls through the finally block to
                // the null return at the end.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = con.getInputStream();
                    con.getContentLength();

                    int num;

                    out = new ByteArrayOutputStream();
                    // Reads in 1024-byte chunks until read() returns -1. toByteArray() is
                    // evaluated before the finally block closes the streams and disconnects, so
                    // the returned copy is complete.
                    byte[] data = new byte[1024];
                    while (true) {
                        num = in.read(data);
                        if (num >= 0) {
                            out.write(data, 0, num);

                        } else {
                            return out.toByteArray();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while connecting or reading produces null, and onPostExecute then
                // does nothing.
                return null;

            } finally {
                try {
                    if (dout != null) {
                        dout.flush();
                        dout.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                } catch (IOException e) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onCancelled() {

        }

        // Runs in the UI thread after doInBackground(Params...).
        @Override
        protected void onPostExecute(byte[] data) {
            if (data != null) {
                // Yields null if the bytes are not a decodable image. The compress call below then
                // throws, and the outer catch only prints the stack trace.
                urlImage = BitmapFactory.decodeByteArray(data, 0, data.length);

                try {
                    if (checkWritablePermission(SelectFrameActivity.this)) {
                        String mimeType = "image/jpg";

                        // mkdir creates only the final Haifuri directory, so it relies on DCIM
                        // already existing.
                        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Haifuri");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }


                        File imageFile = new File(this.url);
                        String outputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Haifuri/" + imageFile.getName();

                        FileOutputStream fos = new FileOutputStream(outputFilePath);
                        try {
                            // The bitmap is re-encoded as JPEG at quality 100 whatever the source
                            // format, which matches the image/jpg type sent to the scanner.
                            urlImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } finally {
                            fos.close();
                        }
                        SelectFrameActivity.storeToContentProvider(SelectFrameActivity.this, outputFilePath, mimeType);

                        // The confirmation appears only after the file is closed and the scan is
                        // requested; any failure before this point skips it silently.
                        new AlertDialog.Builder(SelectFrameActivity.this).setTitle("画像の保存").setMessage("保存が完了しました").setPositiveButton("OK", null).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
