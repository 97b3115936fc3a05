/*
 * Hosts the app's web content inside a React Native view. It locks the activity to portrait, adds
 * the stored push device token to the user agent, and lets only a fixed list of URL prefixes load
 * in place; other links go to an external app through ACTION_VIEW. Each page start and finish is
 * sent back to JavaScript as an ESBNavigationStateChangeEvent. URLs that arrive as a NewsEvent
 * over EventBus load at once and are also kept for the next loadPage call. Image links reached by
 * a download or a long press can be saved: HttpConnect fetches the bytes in the background with
 * the WebView's cookies, writes them as JPEG under DCIM and passes the file to the media scanner.
 */
package com.evrerel;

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
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/* App WebViewクラス */
public class ESBWebView extends WebView
{
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //基礎情報
    public static final int REQUEST_WRITE_STORAGE_PERMISSION = 112;


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //宣言

    private final Activity activity;

    /**
     * Taken once from the UIManagerModule in the constructor. Only onPageStarted and
     * onPageFinished use it, to send navigation events to the JS side.
     */
    final private EventDispatcher eventDispatcher;

    private String lastUrl = null;

    /**
     * Static, so one value is shared by every instance. A URL stored by one view's onNewsEvent is
     * used and cleared by whichever view next calls loadPage.
     */
    private static String onceUrl = null;
    /**
     * The save button reads this field when it is tapped, not when the dialog is built. A later
     * long press that changes the field also changes which URL the open dialog will fetch.
     */
    private String imageUrl = null;


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //下記はシステム用

    //コンストラクタ
    public ESBWebView(final ReactContext reactContext, final Activity activity)
    {
        // The React context becomes the View's context, so getContext() below returns it and not
        // the Activity.
        super(reactContext);

        this.activity = activity;
        // Needs UIManagerModule to be registered on this context. If getNativeModule returned null
        // here, the constructor would fail.
        this.eventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();

        //縦固定
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //WebView設定
        this.getSettings().setLoadWithOverviewMode(true);
        this.setVerticalScrollbarOverlay(true);
        this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        this.setScrollbarFadingEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(true);

        //for Javascript
        this.setWebChromeClient(new WebChromeClient());
        this.getSettings().setJavaScriptEnabled(true);
        // This default client only lasts until onAttachedToWindow replaces it with the filtering
        // client. Until then, navigation is not restricted.
        this.setWebViewClient(new WebViewClient());

        this.getSettings().setUseWideViewPort(true);//WebViewにviewportを適応する
        this.getSettings().setAppCacheEnabled(false);//アプリキャッシュ有効無効
        // Together with the disabled app cache, this makes every load go to the network instead of
        // using cached copies.
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//アプリキャッシュ有効無効
        this.getSettings().setDomStorageEnabled(true);//ローカルストレージ有効

        //ダウンロード処理定義
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {

                // The check is a case-sensitive suffix match on the raw URL string. "a.PNG" or
                // "a.png?x=1" does not match, and every other download is ignored without any
                // message.
                if(url.endsWith("png") ||
                   url.endsWith("jpg") ||
                   url.endsWith("jpeg") ||
                   url.endsWith("bmp")) {

                    new AlertDialog.Builder(ESBWebView.this.activity)
                            .setTitle("画像保存")
                            .setMessage("")
                            .setPositiveButton("ほぞん", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A new task is made for each tap because an AsyncTask can
                                    // execute only once. The URL goes to the constructor, which
                                    // uses it for the saved file name, and to execute, which uses
                                    // it for the fetch.
                                    new HttpConnect(url, getContext()).execute(url);
                                }
                            })
                            .setNegativeButton("きゃんせる", null)
                            .show();
                }
            }
        });

        //////////////////////////////////////////////////////////////////
        //deviceTokenをUAに塗る処理
        SharedPreferences data = activity.getSharedPreferences("Haifuri", Context.MODE_PRIVATE);
        // Falls back to "" if MainActivity.onGcmRegistered has not stored an id yet, so the agent
        // ends in "deviceToken/ ANXAPP/1". The agent is set only here, so a token stored later
        // only affects views built after that.
        String deviceToken = data.getString("gcmId", "");
        this.getSettings().setUserAgentString(this.getSettings().getUserAgentString() + " deviceToken/" + deviceToken + " ANXAPP/1");
    }

    //デアクティブ処理
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the register call in onAttachedToWindow, so NewsEvent reaches this view only
        // while it is attached to a window.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registered listener
     * @param newsEvent
     */
    @Subscribe
    public void onNewsEvent(NewsEvent newsEvent)
    {
        // Called by EventBus for each NewsEvent that MainActivity posts while this view is
        // registered.
        String url = newsEvent.getUrl();
        if (!isWebUrl(url))
        {
            return;
        }

        //URLを読み込み、次回のloadPage用に保持
        this.loadUrl(url);

        // Kept as well so the next loadPage call loads this URL instead of the one it is given.
        onceUrl = url;
    }

    private static boolean isWebUrl(String url)
    {
        if (url == null)
        {
            return false;
        }
        // Uri.parse does not throw on bad input. A string with no scheme gives null, and
        // equalsIgnoreCase(null) returns false.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }



    //保持中のURLがあればそれを優先して読み込む
    public void loadPage(String url, String content)
    {
        // The stored URL is used once and then cleared, so only the first loadPage call after a
        // NewsEvent is redirected. Later calls load their own url argument.
        if(onceUrl != null)
        {
            this.loadUrl(onceUrl);
            onceUrl = null;
        }
        else
        {
            this.loadUrl(url);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //Event bus
        EventBus.getDefault().register(this);

        this.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                // Describes the element under the last touch. For images getExtra is the image
                // source, and for links it is the link target.
                WebView.HitTestResult hr = ((WebView)v).getHitTestResult();

                imageUrl = hr.getExtra();

                // When the hit has an extra, the handler returns false so the WebView's own
                // long-press handling still runs. It returns true, consuming the press, only when
                // there is nothing under the touch.
                if(imageUrl != null)
                {
                    if( imageUrl.endsWith("png") ||
                        imageUrl.endsWith("jpg") ||
                        imageUrl.endsWith("jpeg") ||
                        imageUrl.endsWith("bmp"))
                    {
                        new AlertDialog.Builder(ESBWebView.this.activity)
                                .setTitle("画像保存")
                                .setMessage("")
                                .setPositiveButton("ほぞん", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        new HttpConnect(imageUrl, getContext()).execute(imageUrl);
                                    }
                                })
                                .setNegativeButton("きゃんせる", null)
                                .show();
                    }

                    return false;
                }
                return true;
            }
        });

        this.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {

                // Parsed once up front for the scheme check in the file branch.
                Uri uri = Uri.parse(url);

                //特定リンクを外部ブラウザでリンクするようにする。
                if (url.endsWith("zip") || url.endsWith("pdf") ) {
                    //外部ブラウザで開かせる
                    stopLoading();
                    // Loading stops first so the WebView does not keep the zip or pdf request
                    // running while another app gets the URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // If no app can handle the intent, the exception is ignored. The link then
                        // does nothing, and true is still returned so the WebView does not load
                        // it.
                        view.getContext().startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
                // ファイルプロトコルは無視
                else if (uri.getScheme().equals("file")) {
                    // Returning false lets the WebView load local file URLs itself.
                    return false;
                }
                // NativeScheme
                else if (url.startsWith("native")) {

                    if (url.equals("native://reload")) {
                        // リロード
                        if (lastUrl != null) {
                            loadUrl(lastUrl);
                        }
                    }
					else if (url.equals("native://download/"))
					{
					}

                    // Returning true stops the WebView from trying to load the custom scheme.
                    return true;
                }

                // 保持
                lastUrl = url;

                //WebView内で開くURL
                List<String> urlList = new ArrayList<String>
                (Arrays.asList(
                        //youtubeホワイトリスト
                        "http://www.youtube.com/embed/",
                        "https://www.youtube.com/embed/",
                        //Brightcoveプレイヤー
                        "http://c.brightcove.co.jp/services/viewer/",
                        "https://c.brightcove.co.jp/services/viewer/",
                        //Brightcoveプレイヤー
                        "http://admin.brightcove.co.jp/viewer/",
                        "https://admin.brightcove.co.jp/viewer/",
                        //Google AD
                        "http://googleads.g.doubleclick.net/",
                        "https://googleads.g.doubleclick.net/",
                        //作品サイト
                        "http://series-site.example/",
                        "https://series-site.example/",
                        "http://www.series-site.example/",
                        "https://www.series-site.example/",
                        //公式サイト
                        "http://studio.example/",
                        "https://studio.example/",
                        "http://www.studio.example/",
                        "https://www.studio.example/",
                        //CMS
                        "http://app-dev.cms-host.example/",
                        "https://app-dev.cms-host.example/",
                        //アプリ用サイト
                        "http://app.studio.example/",
                        "https://app.studio.example/",
                        //Google AD
                        "http://www.google.com/ads/",
                        "https://www.google.com/ads/",
                        //Google AD
                        "http://www.google.co.jp/ads/",
                        "https://www.google.co.jp/ads/",
                        //CMS
                        "http://series-alt.cms-host.example",
                        "https://series-alt.cms-host.example"));

                for(int i = 0; i < urlList.size();i++)
                {
                    if(url.startsWith(urlList.get(i)))
                    {
                        return false;
                    }
                }

                //それ以外はInternalブラウザでは開かせない
                stopLoading();
                // Any URL not on the list is handed to an external app in the same way as zip and
                // pdf links.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                }
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Every reported error replaces the page with the bundled error page. The file
                // scheme then makes shouldOverrideUrlLoading let its links load in place.
                loadUrl("file:///android_asset/error2.html");
            }


            //ロード開始時に呼ばれる
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // getId() is the React view tag the JS side uses to route the event. The true flag
                // marks the page as loading.
                super.onPageStarted(view, url, favicon);

                //EventをJSへ伝える
                eventDispatcher.dispatchEvent(
                        new ESBNavigationStateChangeEvent(
                                getId(), SystemClock.uptimeMillis(),view.getTitle(), true, url, canGoBack(), canGoForward()
                        )
                );
            }


            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // The view is made focusable again after each load so page inputs can take key and
                // touch focus.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                // The event below is the same as in onPageStarted except for the false loading
                // flag. It also carries the current back and forward state.
                view.requestFocus();

                //EventをJSへ伝える
                eventDispatcher.dispatchEvent(
                        new ESBNavigationStateChangeEvent(
                                getId(), SystemClock.uptimeMillis(), view.getTitle(), false, url, canGoBack(), canGoForward()
                        )
                );
            }

        });
    }




   // Webからダウンロード
    protected class HttpConnect extends AsyncTask<String, Integer, byte[]>
    {

        private Handler handler = null;
        private String url;
        private String contentType;
        private Bitmap urlImage;
        private Context context;
        private String userAgent;

        private static final long NOTIFY_TIMER_INTERVAL = 1;

        public HttpConnect(String url, Context context) {
            this.url = url;
            this.context = context;
            // Because this is empty, the User-Agent check below never sets the header, so the
            // connection sends its own default agent.
            this.userAgent = "";
        }

        @Override
        protected void onPreExecute()
        {
            // ハンドラ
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
        protected byte[] doInBackground(String... params)
        {

            // Sends a progress value of 0 on the UI thread. onProgressUpdate does nothing with it.
            this.publishProgress(0);

            byte[] result = null;
            if (params == null) {
                result = null;
            }
            else if (params.length == 0)
            {
                result = null;
            }
            else
            {
                // Creates the cookie sync singleton before the WebView CookieManager is read
                // below.
                CookieSyncManager.createInstance(this.context);
                String strUrl = params[0];
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(strUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setInstanceFollowRedirects(true);

                    // ユーザーエージェント、認証用のCookie
                    if (!this.userAgent.equals("")) {
                        conn.setRequestProperty("User-Agent", this.userAgent);
                    }
                    conn.setConnectTimeout(10000);

                    String baseUrl = url.getProtocol() + "://" + url.getHost();
                    // Cookie設定
                    CookieHandler.setDefault(new CookieManager());
                    try {
                        // getCookie can return null when there are no cookies. The equals call
                        // then throws, the catch below absorbs it, and the request is sent without
                        // a Cookie header.
                        String cookie = android.webkit.CookieManager.getInstance().getCookie(baseUrl);
                        if (!cookie.equals("")) {
                            conn.setRequestProperty("Cookie", cookie);
                        }
                    }
                    catch (Exception e) {
                    }
                }
                catch (MalformedURLException e) {
                }
                catch (IOException e) {
                }

                // conn stays null when the URL is malformed or openConnection fails. The task then
                // ends with null, and nothing is saved or shown.
                if (conn == null) {
                    return null;
                }

                boolean doutFl = false;
                DataOutputStream dout = null;
                InputStream in = null;
                ByteArrayOutputStream out = null;
                try {
                    conn.connect();

                    // Checked once after connecting. A cancel that arrives during the read loop
                    // does not stop it.
                    if (isCancelled()) {
                        return null;
                    }

                    int responseCode = conn.getResponseCode();

                    // Only a 200 response is read. Any other code leaves result null, so
                    // onPostExecute does nothing.
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        in = conn.getInputStream();
                        conn.getContentLength();

                        out = new ByteArrayOutputStream();
                        // Reads in 1 KB chunks until read returns -1, collecting the whole body in
                        // memory.
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int len = in.read(buffer);
                            if (len < 0) {
                                break;
                            }

                            out.write(buffer, 0, len);
                        }
                        result = out.toByteArray();
                    }
                }
                catch (Exception e) {
                    // Any failure while connecting or reading returns null, so the user sees no
                    // message.
                    return null;//Cancel
                }
                finally
                {
                    // The streams and the connection are closed whether the fetch succeeded or
                    // not. An IOException thrown while closing is ignored.
                    try {
                        if (doutFl) {
                            dout.flush();
                            dout.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        conn.disconnect();
                    }
                    catch (IOException e) {
                    }
                }
            }
            // Still null when params was null or empty, or when the response was not 200.
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPostExecute(byte[] result)
        {
            if (result != null)
            {
                // decodeByteArray gives null for bytes that are not an image. compress then
                // throws, and the outer catch only logs it.
                Bitmap image = BitmapFactory.decodeByteArray(result, 0, result.length);

                try
                {
                    // When permission is missing, this requests it and the current save is
                    // dropped. The user has to save again after granting.
                    if(checkWritablePermission(activity))
                    {
                        String mime = "image/jpg";

                        //保存先ディレクトリ
                        File savedir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Haifuri");

                        //存在しなければ作る
                        if (!savedir.exists()) savedir.mkdir();

                        //ファイル名作成
                        File fileName = new File(url);
                        String outputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Haifuri/" + fileName.getName();

                        //ファイルラインを接続
                        FileOutputStream fos = new FileOutputStream(outputFilePath);
                        // The stream is closed in finally even if compress throws. The bitmap is
                        // written as JPEG at quality 100.
                        try {
                            //JPEGで書き出す
                            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }
                        finally {
                            //ストリームは閉じる
                            fos.close();
                        }

                        //保存
                        storeToContentProvider(activity, outputFilePath, mime);
                        //メッセージ
                        new AlertDialog.Builder(activity)
                                .setTitle("画像の保存")
                                .setMessage("保存が完了しました")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
                catch (Exception e)
                {
                    // Any failure in this block, including file errors, is only logged, and no
                    // completion dialog is shown.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * request with REQUEST_WRITE_STORAGE_PERMISSION, and the user's answer goes to the activity's
     * onRequestPermissionsResult, not back to this method.
     */
    public boolean checkWritablePermission(Activity activity)
    {
        //権限チェック
        boolean permission = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!permission)
        {
            // ユーザーによる権限付与
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_PERMISSION);
            return false;
        }

        return true;
    }

    /**
     * Asks the media scanner to index the saved file so it shows up in gallery apps. The
     * completion callback is empty, so scan results are ignored.
     */
    public static void storeToContentProvider(Activity parent, String fileName, String mime)
    {
        String[] paths = { fileName };
        String[] mimes = { mime };

        MediaScannerConnection.scanFile(parent, paths, mimes, new MediaScannerConnection.OnScanCompletedListener()
        {
            @Override
            public void onScanCompleted(String path, Uri uri)
            {
            }
        });
    }
}
