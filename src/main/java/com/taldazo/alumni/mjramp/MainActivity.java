/*
 * Hosts the app's single WebView screen and the native side of its page. onCreate sets up the
 * view, pull-to-refresh, downloads and the static mainHandler, then starts a background version
 * check. onResume reads the stored auth flag and either hands off to okFunction.checkPermission or
 * runs networkCheck, which calls init to load baseURL plus the query suffix in addParam, built
 * from share or push extras. Camera, crop, album, map, voice and permission results come back
 * through onActivityResult and onRequestPermissionsResult and go to OKFunction or to JavaScript
 * functions on the page. A TimerTask sharing timerTime and closeApp with onBackPressed drives the
 * double back-press exit.
 */
package com.taldazo.alumni.mjramp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MainActivity extends AppCompatActivity {
    /**
     * Public so it can be handed to MyWebViewClient; it is enabled only while the page is scrolled
     * to the top, and mainHandler messages 3 and 4 can also toggle it.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * isInit stays true until init first runs its body; isPush marks a pending push bcode until
     * init uses it; isShare makes the next pull-to-refresh reload plain baseURL and drop addParam;
     * isLoadAuth mirrors the "loadAuth" preference read in onResume.
     */
    boolean isInit = true, isPush = false, isShare = false, isLoadAuth = false;
    PermissionCheck permission;
    /**
     * baseURL is set in onCreate and can be replaced by share extras in init; addParam is a query
     * suffix such as "&go=pushList" appended to it; bcode is a push code whose first character
     * selects the page.
     */
    String marketVersion = "", deviceVersion = "", bcode = "", baseURL = "", addParam = "";
    /**
     * timerTime counts down seconds from 3 during the back-press window, and closeApp counts
     * presses inside that window (0 or 1).
     */
    int deviceVersionCode = 0, timerTime = 3, closeApp = 0;
    public WebView webView;
    /**
     * Public and static so code outside this instance can post UI work; it stays null until
     * onCreate has run, and the version-check thread posts message 1 to it.
     */
    public static Handler mainHandler;
    /**
     * Static handle to the current instance, assigned at the start of onCreate.
     */
    public static MainActivity mainActivity;
    /**
     * Created empty in onCreate; it is passed only on pull-to-refresh, not on the first load in
     * init.
     */
    Map<String, String> extraHeaders;
    /**
     * Rebuilt in onResume, onActivityResult and onRequestPermissionsResult, so each use is bound
     * to the current webView.
     */
    OKFunction okFunction;
    DBHelper dbHelper;
    /**
     * Both are created on the first back press on the home page and cancelled either by the second
     * press or by the task itself once the countdown ends.
     */
    Timer mTimer;
    TimerTask task;

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("API VERSION", String.valueOf(Build.VERSION.SDK_INT));
        Log.e("onCreate", "CALL");
        // Published before any view exists, so anything reading the static field during creation
        // already gets this instance.
        MainActivity.mainActivity = MainActivity.this;

        //롤리팝 이상 타이틀바 숨기기
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Objects.requireNonNull(getSupportActionBar()).hide();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature in the pre-Lollipop branch only works before setContentView, which
        // is why the title bar choice comes first.
        setContentView(R.layout.activity_main);  //activity_main.xml파일 이용

        //새로고침 레이아웃
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh either leaves share mode by loading bare baseURL, or reloads baseURL
        // plus addParam with extraHeaders.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a share launch, the first refresh discards the share parameters, so later
                // refreshes do not repeat the share action.
                if(isShare) {
                    webView.loadUrl(baseURL);
                    addParam = "";
                    isShare = false;
                } else {
                    // loadUrl queues baseURL plus addParam with the headers, and reload then
                    // re-fetches the page.
                    Log.e("loadURL", baseURL + addParam);
                    webView.loadUrl(baseURL + addParam, extraHeaders);
                    webView.reload();
                }
            }
        });

        //새로고침 레이아웃 스크롤 이벤트
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Refresh is allowed only at scroll position zero, so a downward swipe inside a
                // scrolled page scrolls it instead of reloading; this also overrides any earlier
                // message 3 or 4 on the next scroll change.
                if(webView.getScrollY() == 0) refreshLayout.setEnabled(true);
                else refreshLayout.setEnabled(false);
            }
        });

        // dbHelper lives for the whole activity and is closed in onDestroy.
        permission = new PermissionCheck(this);
        dbHelper = new DBHelper(this);
        webView  = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Fixing text zoom at 100 keeps page text at its own size whatever font scale the system
        // uses.
        webSettings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs cannot read other files or reach any other origin.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, an https page never loads http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted on API 21 and up, where this setting is per
            // WebView.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webView.setWebViewClient(new MyWebViewClient(MainActivity.this, refreshLayout));
        webView.setWebChromeClient(new MyWebChromeClient(MainActivity.this));
        // Page JavaScript reaches WebAppInterface as the global object OKPlugin.
        webView.addJavascriptInterface(new WebAppInterface(this), "OKPlugin");

        // The file name comes from Content-Disposition with the "inline; filename=" prefix and
        // every double quote removed; for example, inline; filename="a.pdf" becomes a.pdf. Any
        // exception, including a null contentDisposition, is logged and nothing is enqueued.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Log.i("DownloadInfo", "url:"+url+"/userAgent:"+userAgent+"/contentDisposition:"+contentDisposition+"/mimetype:"+mimetype+"/contentLength:"+contentLength);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file");
                    String fileName  = contentDisposition.replace("inline; filename=", "");
                    fileName = fileName.replaceAll("\"", "");
                    request.setTitle(fileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // enqueue returns at once; the system DownloadManager does the transfer and
                    // shows its notification when the download completes.
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "다운로드가 완료되었습니다", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press to WebView's default handling.
                return false;
            }
        });

        // Runs on the main thread, so background threads post UI work here by code: 1 shows the
        // update dialog, 2 sets the status bar color, 3 and 4 disable and enable refresh, and 5
        // wipes cache, history, form data and cookies.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        createAlertBuilder("Playstore");
                        break;
                    case 2:
                        okFunction.setStatusBarColor();
                        break;
                    case 3:
                        refreshLayout.setEnabled(false);
                        break;
                    case 4:
                        refreshLayout.setEnabled(true);
                        break;
                    case 5:
                        webView.clearCache(true);
                        webView.clearHistory();
                        webView.clearFormData();
                        // Below Lollipop, cookies are removed synchronously inside a
                        // CookieSyncManager session and then synced; from Lollipop on,
                        // removeAllCookies runs asynchronously and flush writes the store to disk.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(MainActivity.this);
                            cookieSyncMngr.startSync();
                            CookieManager cookieManager=CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            cookieManager.removeSessionCookie();
                            cookieSyncMngr.stopSync();
                            cookieSyncMngr.sync();
                        } else {
                            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                                @Override
                                public void onReceiveValue(Boolean value) {
                                    Log.d("onReceiveValue", value.toString());
                                }
                            });
                            CookieManager.getInstance().flush();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // The cbidx query value comes from the string resource, so each build points at its own
        // board.
        baseURL = "https://app.alumni-portal.example/?cbidx=" + getResources().getString(R.string.cbidx);
        extraHeaders = new HashMap<>();

        // The version check runs on every onCreate; its network fetch happens on a separate
        // thread, so this returns at once.
        checkUpdate();
    }

    /**
     * FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is set when the user reopens the task from recents;
     * onResume then skips networkCheck, so the intent's old extras are not replayed.
     */
    protected boolean wasLaunchedFromRecents() {
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // It was launched from history
            Log.e("wasLaunchedFromRecents", "isLaunchedFromRecent!");
        }
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "CALL");
        // Rebuilt on each resume, so OKFunction always wraps the live webView.
        okFunction = new OKFunction(MainActivity.this, webView);
        okFunction.setStatusBarColor();
        SharedPreferences loadAuth = getSharedPreferences("AppSetting", MODE_PRIVATE);
        isLoadAuth = loadAuth.getBoolean("loadAuth", false);

        //뱃지 카운트 리셋
        okFunction.setBadgeCountClear();

        Intent intent = getIntent();
        // While a push is pending, later resumes do not read bcode again; onNewIntent sets bcode
        // directly for intents that arrive while running.
        if(intent != null && !isPush) {
            bcode = intent.getStringExtra("bcode");
            if(bcode != null) {
                Log.i("onResume bcode : ", bcode);
                isPush = true;
            }
        }

        // Until the "loadAuth" preference is true, resume goes to okFunction.checkPermission
        // instead of loading the page.
        if(!isLoadAuth) {
            okFunction.checkPermission();
        } else {
            if(!wasLaunchedFromRecents()) {
                networkCheck();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbHelper is opened in onCreate and released only here.
        dbHelper.close();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //버전 업데이트 체크
    private void checkUpdate() {
        // With no active network, the Network dialog appears; its retry button runs networkCheck,
        // not this check, so the version check is not retried.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        PackageManager packageManager = this.getPackageManager();

        final String serverVersionURL = "https://app.alumni-portal.example/version/" + getResources().getString(R.string.cbidx) + ".txt";

        if(networkInfo == null) {
            createAlertBuilder("Network");
        } else {
            // Only Wi-Fi and mobile networks run the check; any other type, such as ethernet,
            // skips it without a message.
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    deviceVersion = packageManager.getPackageInfo(getPackageName(), 0).versionName;
                    deviceVersionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;

                    Log.e("deviceInfo", "VersionName : " + deviceVersion + " VersionCode : " + deviceVersionCode);

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The fetch runs on its own thread because Android throws
                                // NetworkOnMainThreadException for network access on the main
                                // thread.
                                Document doc = Jsoup.connect(serverVersionURL).get(); //jsoup connect - Document(결과)
                                // The server file's body text is used as the version string, with
                                // whitespace normalized by Jsoup.
                                marketVersion = doc.body().text();
                                //버전 정보를 쉐어드에 저장
                                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("AppVersion", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("device", deviceVersion);
                                editor.putString("market", marketVersion);
                                editor.commit();

                                Log.e("deviceInfo", "serverVersion : " + marketVersion);
                                // Versions are compared as plain strings: "1.2" against "1.1"
                                // gives a positive result and posts message 1, while equal strings
                                // give 0 and show nothing. The dialog goes through mainHandler
                                // because it must be built on the main thread.
                                if(marketVersion.compareTo(deviceVersion) > 0) {
                                    Message message = mainHandler.obtainMessage();
                                    message.what = 1;
                                    mainHandler.sendMessage(message);
                                }
                            } catch (IOException e) {
                                Log.e("checkUpdate error", e.toString());
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    // This catches failures before the thread starts, such as getPackageInfo
                    // errors; IOExceptions inside the thread are logged there instead.
                    okFunction.sendLogMsgPHP("checkUpdate : " + e.toString());
                }
            }
        }
    }

    /**
     * Goes on to networkCheck only when the "Device" check passes; otherwise nothing happens here.
     */
    public void initPermission() {
        if(permission.isCheck("Device")){ //권한이 있으면 네트워크 확인으로 넘어감
            networkCheck();
        }
    }

    /**
     * Shows the Network dialog when there is no connection; on Wi-Fi or mobile it calls init only
     * if a first load or a push is pending, so an ordinary resume leaves the page as it is.
     */
    void networkCheck() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if(networkInfo == null) {
            createAlertBuilder("Network");
        } else {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (isInit || isPush) init();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.e("onNewIntentMain", "CALL");
        bcode = intent.getStringExtra("bcode");
        if(bcode != null) {
            Log.i("onNewIntent bcode : ", bcode);
            isInit = true;
            isPush = true;
        }
    }

    /**
     * The body runs only while isInit is true and clears it first. Share extras ("type") take
     * priority over a pending push, and the URL is loaded without extraHeaders.
     */
    void init() {
        Log.e("init", "CALL");
        if(isInit) {
            Log.e("init", "isInit");
            isInit = false;

            Intent intent = getIntent();
            if(intent.hasExtra("type")) {   //공유로 들어온 경우
                Log.e("splashIntent", "1");
                isShare = true;
                String type = intent.getStringExtra("type");
                // Type A builds a board-write link from TextStr, B a board link, and C either a
                // member link or a replacement baseURL; any other type leaves addParam unchanged.
                switch (type) {
                    case "A":
                    Log.e("splashIntent", "A");
                    // With an imageURL extra, addParam stays empty. Otherwise TextStr is
                    // URL-encoded, so "hi there" becomes "hi+there", giving
                    // "&go=bbswrite&text=hi+there&gocbidx=" followed by CBIDX.
                    if(!intent.hasExtra("imageURL")) {
                        if(intent.hasExtra("TextStr")) {
                            String textStr = intent.getStringExtra("TextStr");
                            String GoCbidx = intent.getStringExtra("CBIDX");
                            String encodeTextStr = "";
                            try {
                                encodeTextStr = URLEncoder.encode(textStr, "UTF-8");  //url에 넣기 위해 UTF-8 인코딩
                            } catch (Exception e) {
                                Log.e("Encoding Error", e.toString());
                            }
                            addParam = "&go=bbswrite&text="+encodeTextStr+"&gocbidx="+GoCbidx;
                        }
                    }
                    break;
                    // Bidx and GoCbidx are appended as they are, without URL encoding.
                    case "B":
                        Log.e("splashIntent", "B");
                        String Bidx = intent.getStringExtra("Bidx");
                        String Gocbidx = intent.getStringExtra("GoCbidx");
                        addParam = "&go=binfo&bidx=" + Bidx + "&gocbidx=" + Gocbidx;
                        break;
                    case "C":
                        Log.e("splashIntent", "C");
                        Log.e("splashIntent", intent.toString());
                        // A talk share with MIDX adds a memInfo suffix, while one with HomeURL
                        // replaces baseURL itself; a non-talk share with ContentURL also replaces
                        // baseURL.
                        if(intent.hasExtra("isTalk")) {
                            Log.e("splashIntent", "C1");
                            if(intent.hasExtra("MIDX")) {
                                Log.e("splashIntent", "C2");
                                String UnderCBIDX = intent.getStringExtra("UnderCBIDX");
                                String MIDX = intent.getStringExtra("MIDX");
                                Log.e("splashIntent", MIDX);
                                addParam = "&go=memInfo&MIDX=" + MIDX + "&gocbidx=" + UnderCBIDX;
                            } else if (intent.hasExtra("HomeURL")) {
                                Log.e("splashIntent", "C2");
                                baseURL = intent.getStringExtra("HomeURL");
                            }
                        } else if (intent.hasExtra("ContentURL")) {
                            Log.e("splashIntent", "C3");
                            baseURL = intent.getStringExtra("ContentURL");
                        }
                        break;
                }
            } else if(isPush) { //푸시메시지 왔을때
                Log.i("init", bcode + "글로 이동합니다.");
                // bcode must hold at least one character, since substring(0,1) throws on an empty
                // string. For example, "a123" splits into type "a" and sno "123", giving
                // "&go=ask&sno=123".
                String type = bcode.substring(0,1);
                String sno = bcode.substring(1, bcode.length());
                switch (type) {
                    case "n":   //운영 알림
                        addParam = "&go=okNotice";
                        break;
                    case "a":   //Q&A
                        addParam = "&go=ask&sno=" + sno;
                        break;
                    case "m":   //인증 알림
                        addParam = "&go=memAuth";
                        break;
                    default: //전체 메세지 알림
                        addParam = "&go=pushList";
                        break;
                }
                // Clearing the flag stops later resumes from routing to the push page again.
                isPush = false;
            }
            Log.e("loadURL", baseURL + addParam);
            webView.loadUrl(baseURL + addParam);
        }
    }

    //인증번호 넣기
    public void insertAuthNum(String authNum) {
        // Unlike insertMyAccount, this calls loadUrl directly, so callers must already be on the
        // main thread; the number is placed inside single quotes in the JavaScript call.
        Log.i("insertAuthNum", "CALL : " + authNum);
        webView.loadUrl("javascript:insertAuthNum('" + authNum + "');");
    }

    //계정 정보 보내기
    public void insertMyAccount(final String account) {
        Log.e("insertAccount", account);
        // post queues the call on the WebView's UI thread, so this method can be called from any
        // thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:insertAccount('" + account + "');");
            }
        });
    }

    /**
     * Only "Playstore" and "Network" build a dialog; any other type shows nothing. Both dialogs
     * cannot be cancelled, so the user must pick a button.
     */
    void createAlertBuilder(String type) {
        switch (type) {
            case "Playstore" :
                new AlertDialog.Builder(this)
                        .setTitle("업데이트 확인")
                        .setMessage("현재 어플에서 업데이트가 가능합니다. 업데이트로 이동하시겠습니까?")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                                startActivity(i);
                            }
                        })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //다음에 다시 받도록
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                break;
            case "Network" :
                new AlertDialog.Builder(this)
                        .setTitle("네트워크 연결")
                        .setMessage("네트워크 연결에 문제가 있습니다. 인터넷에 연결되었는지 확인해 주시기 바랍니다.")
                        .setNeutralButton("설정", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        })
                        .setPositiveButton("재시도", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry reruns the same check, so with no connection the dialog
                                // simply reappears.
                                networkCheck();
                            }
                        })
                        .setNegativeButton("종료", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                break;
        }
    }

    /**
     * super is never called, so Back never closes the activity by itself. On the home page a
     * double press exits, on the member-info page it calls the page's getLocalStorage, and on any
     * other page it calls nativeBtnControl in the page.
     */
    @Override
    public void onBackPressed() {
        Log.i("onBackPressed", "call");
        // The back-forward list is only logged; navigation is left to the page's JavaScript.
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();

        Log.i("onBackPressed1", String.valueOf(mWebBackForwardList.getSize()));
        for(int i=0; i<mWebBackForwardList.getSize(); i++) {
            Log.i("onBackPressed1", mWebBackForwardList.getItemAtIndex(i).getUrl());
        }

        // Before any page has loaded, Back does nothing.
        if (webView.getUrl() == null) return; //페이지를 불러오기 전
        // The home-page branch needs refresh to be enabled, which means the page is at the top and
        // not disabled by message 3; otherwise Back on the home page goes to nativeBtnControl.
        if(refreshLayout.isEnabled() && webView.getUrl().startsWith("https://app.alumni-portal.example/home/main")) {
            Log.i("onBackPressed startWith","call");
            // 홈페이지에서 뒤로가기 버튼을 누르면 한번 더 누르면 종료하라고 메세지 띄운다.
            //On Timer for Double Clicked Actions
            if(timerTime == 3 && closeApp == 0) { //처음 누름
                // Trace: the task first fires one second after scheduling and then every second,
                // taking timerTime to 2, 1, 0 and -1, and resets on the fourth tick. A second
                // press needs at least one tick to have passed; a press within the first second
                // matches neither branch.
                TimerJob();
                mTimer = new Timer();
                mTimer.schedule(task, 1000, 1000);
                //toast
                Toast.makeText(this, "한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                closeApp++;
            } else if(timerTime < 3 && closeApp == 1) { //두번누름(3초 이내로 두번 클릭)
                //타이머 초기화
                closeApp = 0;
                // Cancelling stops the countdown thread, so it cannot reset the fields after the
                // exit starts.
                if (task != null) {
                    task.cancel();
                    task = null;
                    mTimer.cancel();
                }
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                finishAffinity(); //모든 액티비티 종료(웹뷰까지 종료)
            }
        } else if (webView.getUrl().contains("https://app.alumni-portal.example/members/meminfo/")) {
                Log.i("s", "회원명부입니다");
                // evaluateJavascript exists from KitKat; the returned value is only logged, and
                // Back does not navigate here.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //클라이언트 스토리지에 저장된 값들 리로드한다.
                    webView.evaluateJavascript("javascript:getLocalStorage()", new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String s) {
                            Log.i("onReceiveValue", s);
                        }
                    });
                }
        } else webView.loadUrl("javascript:nativeBtnControl();");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.e("onActivityResultContent", "Call");
            // okFunction is rebuilt before any case uses it, since the activity may have been
            // recreated while the other screen was open.
            okFunction = new OKFunction(MainActivity.this, webView);

            //1. SharedPreferences 에 설정값(속성 정보) 저장하기
            //프리퍼런스 데이터 불러오기
            SharedPreferences pref_photo = getSharedPreferences("Photo", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref_photo.edit();

            super.onActivityResult(requestCode, resultCode, data);

            // 결과 처리
            switch (requestCode) {
                // Both map cases pass MIDX to the page's goMemberInfo and differ only in the
                // origin tag.
                case 1001:
                    if(resultCode == RESULT_OK) {
                        String MIDX = data.getStringExtra("MIDX");
                        Log.i("MIDX", MIDX);
                        webView.loadUrl("javascript:goMemberInfo('" + MIDX + "','aroundMap');");
                    }
                break;
                case 1002:
                    if(resultCode == RESULT_OK) {
                        String MIDX = data.getStringExtra("MIDX");
                        Log.i("MIDX", MIDX);
                        webView.loadUrl("javascript:goMemberInfo('" + MIDX + "','aroundMapWorld');");
                    }
                break;
                // The returned URL replaces the current page directly.
                case 3001:
                if(resultCode == RESULT_OK) {
                    String URL = data.getStringExtra("URL");
                    Log.e("REQUEST_URL", URL);
                    webView.loadUrl(URL);
                }
                break;
                case 2001: //카메라로 찍고난 이미지 URI 받아서 크롭요청
                    Log.i("REQUEST_TAKE_PHOTO", String.valueOf(resultCode));
                    if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(MainActivity.this, "사진찍기를 취소하였습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // The photo location saved under PhotoURI in the "Photo" preferences
                            // is parsed and sent to crop, whose result comes back as 2004.
                            String currentPhotoPath = pref_photo.getString("PhotoURI", "");

                            Uri imageUri = Uri.parse(currentPhotoPath);
                            okFunction.cropSingleImage(imageUri);       //여기서 결과값은 onActivityResult함수 다시 보낸다.
                            editor.clear();
                        } catch (Exception e) {
                            Log.e("TAKE_PHOTO Error", e.toString());
                        }
                    }
                    break;

                case 2004:
                    Log.i("REQUEST_IMAGE_CROP", String.valueOf(resultCode));
                    if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(MainActivity.this, "사진편집을 취소하였습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        // isCrop is committed before the upload starts, so code that reads the
                        // "Photo" preferences during the upload already sees it.
                        editor.putBoolean("isCrop", true);
                        editor.commit();
                        String cropCurrentPhotoPath = pref_photo.getString("MCurrentPhotoPath", "");    //새파일 전송
                        okFunction.mCurrentPhotoPath = cropCurrentPhotoPath;
                        okFunction.uploadFile(cropCurrentPhotoPath);
                    }
                    break;

                // Each successful crop uploads one image and starts the next crop, which returns
                // here as 2005 again; a cancel breaks out before cropImageMulti and ends the
                // chain.
                case 2005:
                    if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(MainActivity.this, "사진편집을 취소하였습니다.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    String cropCurrentPhotoPath2 = pref_photo.getString("MCurrentPhotoPath", "");    //새파일 전송
                    okFunction.mCurrentPhotoPath = cropCurrentPhotoPath2;
                    // The shared static counter counts images cropped in this multi-image run.
                    OKFunction.multiImgCnt += 1;
                    okFunction.uploadFile(cropCurrentPhotoPath2);      //결과값은 전송
                    okFunction.cropImageMulti();                       //여기서 결과값은 onActivityResult함수 다시 보낸다.
                    break;

                // A cancel shows the same toast twice. On success, the upload in finally runs even
                // if createImageFile throws, and it uses the path saved in preferences, not
                // data.getData().
                case 2003:
                    Log.i("result", String.valueOf(requestCode));
                    if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(MainActivity.this, "사진편집을 취소하였습니다.", Toast.LENGTH_LONG).show();
                        // 이어서 크롭 취소 처리
                        Log.i("REQUEST_IMAGE_CROP", String.valueOf(resultCode));
                        Toast.makeText(MainActivity.this, "사진편집을 취소하였습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            File albumFile   = okFunction.createImageFile();
                            okFunction.photoURI = data.getData();
                            okFunction.albumURI = Uri.fromFile(albumFile);
                        } catch (Exception e){
                            Log.e("TAKE_ALBUM_SINGLE ERROR", e.toString());
                        } finally {
                            String albumCurrentPhotoPath = pref_photo.getString("MCurrentPhotoPath", "");
                            okFunction.mCurrentPhotoPath = albumCurrentPhotoPath;
                            okFunction.uploadFile(albumCurrentPhotoPath);
                        }
                    }
                    break;

                // resultCode is not checked; the upload runs whenever data carries a "uris" list,
                // whose paths are sent together with the matching orientations.
                case 2002: {
                    if(data != null) {
                        if (data.getParcelableArrayListExtra("uris") != null) {
                            ArrayList<String> images = new ArrayList<>();
                            ArrayList<Integer> orientation = data.getIntegerArrayListExtra("orientations");
                            ArrayList<Parcelable> uris = data.getParcelableArrayListExtra("uris");
                            for (int i = 0; i < uris.size(); i++) {
                                images.add(((Uri)uris.get(i)).getPath());    //여기 이미지는 webView 전달 용
                                Log.i("images", ((Uri)uris.get(i)).getPath());
                            }
                            // Any quality other than "normal" stores Flag true in the "Better"
                            // preferences before the upload reads it.
                            String quality = data.getStringExtra("quality"); //normal 이면 false, better 면 true
                            SharedPreferences imageQualitypref = getSharedPreferences("Better", MODE_PRIVATE);
                            SharedPreferences.Editor imageQualityEditor = imageQualitypref.edit();
                            if (quality.equals("normal")) {
                                imageQualityEditor.putBoolean("Flag", false);
                            } else {
                                imageQualityEditor.putBoolean("Flag", true);
                            }
                            imageQualityEditor.commit();
                            okFunction.uploadImages(images, orientation);      //결과값은 전송
                        }
                    }
                }  break;

                // Only RESULT_OK is handled. The first recognition result becomes the text, and
                // the recorded audio at data.getData() is copied into a TaldazoAudio folder on
                // external storage as a yyyyMMdd_HHmmss.amr file.
                case 2006:
                    if (resultCode == RESULT_OK){ //음성 입력이 성공한 경우 처리
                        Uri fileUri = null;
                        InputStream fileStream = null;
                        FileOutputStream fos = null;

                        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS); //음성을 텍스트로 변경한 결과
                        // get(0) takes the recognizer's top result; an empty list would throw.
                        String text = matches.get(0);
                        fileUri = data.getData();

                        ContentResolver cr = getContentResolver();
                        try {
                            fileStream = cr.openInputStream(fileUri);
                            Log.i("fileStream", fileStream.toString());
                            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".amr";
                            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TaldazoAudio"); //저장 경로
                            //폴더 생성
                            if (!path.exists()) {
                                path.mkdirs();
                            }

                            //파일 실행
                            fos = new FileOutputStream(path + "/" + fileName);
                            //현재 음성파일 주소 설정
                            okFunction.currentVoicePath = path + "/" + fileName;
                            Log.i("currentVoicePath", okFunction.currentVoicePath);
                            // 자바스크립트 문자열 안에 넣기 위해 역슬래시와 작은따옴표 이스케이프
                            String safeText = text == null ? null : text.replace("\\", "\\\\").replace("'", "\\'");
                            // The page receives the text and file name before the copy loop runs,
                            // so the file is still being written when insertText is called.
                            webView.loadUrl("javascript:insertText('"+safeText+"','"+fileName+"');");
                            int read = 0;
                            byte[] bytes = new byte[1024];
                            // Copies in 1024-byte chunks until read returns -1 at end of stream,
                            // writing only the bytes read each time.
                            while ((read = fileStream.read(bytes)) != -1) {
                                fos.write(bytes, 0, read);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Each stream is closed in its own try, so a failure closing the input
                            // still lets the output be flushed and closed.
                            if (fileStream != null) {
                                try {
                                    fileStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "결과 값이 전달되지 않았습니다.", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } finally {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("PermissionsResult", "CALL");
        okFunction = new OKFunction(MainActivity.this, webView);
        switch (requestCode) {
            case PermissionCheck.MY_PERMISSION_CAMERA: {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so any value below 0 counts
                // as denied.
                for (int i = 0; i < grantResults.length; i++) {
                    // grantResults[] : 허용된 권한은 0, 거부한 권한은 -1
                    if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                // The camera starts with the upload type stored under "Function" in the "Upload"
                // preferences; an empty string is used if none is stored.
                SharedPreferences pref = getSharedPreferences("Upload", MODE_PRIVATE);
                String uploadType = pref.getString("Function", "");
                okFunction.captureCamera(uploadType);
            }
                break;
            // Denial shows a dialog that cannot be dismissed, offering app settings or exit; when
            // everything is granted, this case only breaks and does not go on to networkCheck.
            case PermissionCheck.MY_PERMISSION_DEVICE:
                for (int i = 0; i < grantResults.length; i++) {
                    // grantResults[] : 허용된 권한은 0, 거부한 권한은 -1
                    if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(this)
                                .setTitle("알림")
                                .setMessage("기기 관련 권한이 거부되었습니다. 사용을 원하시면 설정에서 해당 권한을 직접 허용하셔야 합니다.")
                                .setNeutralButton("설정", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // Opens this app's details settings page through a fixed
                                        // package URI.
                                        intent.setData(Uri.parse("package:com.taldazo.alumni.mjramp"));
                                        startActivity(intent);
                                    }
                                })
                                .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                        return;
                    }
                }
                break;
            case PermissionCheck.MY_PERMISSION_ALBUM_SINGLE: {
                //singlealbum
                for (int i = 0; i < grantResults.length; i++) {
                    // grantResults[] : 허용된 권한은 0, 거부한 권한은 -1
                    if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                SharedPreferences pref_select = getSharedPreferences("Upload", MODE_PRIVATE);
                String selectType = pref_select.getString("Function", "");
                SharedPreferences pref_single = getSharedPreferences("Crop", MODE_PRIVATE);
                // Crop rate defaults to 1 when no "Rate" is stored in the "Crop" preferences.
                int rateSingle = pref_single.getInt("Rate", 1);

                okFunction.getAlbumSingle(selectType, rateSingle);
            }
                break;

            // Opens the multi-image album with the same stored upload type as the camera case.
            case PermissionCheck.MY_PERMISSION_ALBUM: {
                for (int i = 0; i < grantResults.length; i++) {
                    // grantResults[] : 허용된 권한은 0, 거부한 권한은 -1
                    if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                    SharedPreferences pref = getSharedPreferences("Upload", MODE_PRIVATE);
                    String selectType = pref.getString("Function", "");
                    okFunction.getAlbum(selectType);
            } break;
            // Views the image whose URL is stored under "url" in the "clickImage" preferences.
            case PermissionCheck.MY_PERMISSION_IMAGE: // 이미지 보기
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                    SharedPreferences pref = getSharedPreferences("clickImage", MODE_PRIVATE);
                    String url = pref.getString("url", "");
                    okFunction.viewImage(url);
                break;
            // Each of these cases only starts its OKFunction action after every permission is
            // granted.
            case PermissionCheck.MY_PERMISSION_VOICE: {  //음성 입력 받기
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                okFunction.speechVoice();
            } break;
            case PermissionCheck.MY_PERMISSION_LOCATION: {  //근처 친구 확인
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                okFunction.aroundMap();
            } break;
            // Same check as the location case, but it opens the world map, whose pick returns as
            // request 1002.
            case PermissionCheck.MY_PERMISSION_LOCATION_WORLD: {  //근처 친구 확인
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                okFunction.aroundMapWorld();
            } break;
            // Only checks the result; nothing else happens here when permissions are granted.
            case PermissionCheck.MY_PERMISSION_SMS: {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
            } break;
            //계정 읽어오기
            case PermissionCheck.MY_PERMISSION_ACCOUNT: {
                Log.e("MY_PERMISSION_ACCOUNT", "ass123213d");
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] < PackageManager.PERMISSION_GRANTED) {
                        Log.e("MY_PERMISSION_ACCOUNT", "sdfsdf?");
                        return;
                    }
                }
                Log.e("MY_PERMISSION_ACCOUNT", "assd");
                // Only Google accounts are read; the first one's name is sent to the page, and
                // with no accounts nothing is sent.
                AccountManager mAccountManager = AccountManager.get(this);
                Account[] accounts = mAccountManager.getAccountsByType("com.google");
                int userNum = accounts.length;
                if( userNum > 0) {
                    Log.e("getAccount Result", accounts[0].name);
                    insertMyAccount(accounts[0].name);
                }
            }
            break;
            default:
                break;
        }
    }

    //타이머
    private void TimerJob() {
        // Builds the countdown task but does not schedule it; the caller creates mTimer and
        // schedules it. The task runs on the Timer's own thread.
        task = new TimerTask() {
            @Override
            public void run() {
                timerTime--;
                // After the countdown passes zero, both counters go back to 3 and 0 and the timer
                // stops, so the next Back press starts a new window.
                if (timerTime < 0) {
                    //타이머 초기화
                    closeApp = 0;
                    timerTime = 3;
                    task.cancel();
                    mTimer.cancel();
                }
            }
        };
    }
}
