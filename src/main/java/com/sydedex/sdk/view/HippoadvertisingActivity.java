/*
 * Hosts a rewards page made of a web page, a two-column goods grid, a row of seven sign-in coin
 * slots and a one-row app-download ad list. The web page pushes ad data through JsBridge. Card-ad
 * data lets the video button open a dialog, and download-ad data fills the list. Tapping the list
 * starts a DownloadManager download on a background thread, followed by installation and reports
 * to HippoAdManager. Shared fields such as downloading, apkFileName and downloadAdInfo are written
 * from the JavaScript bridge thread, the download thread and the UI thread.
 */
package com.sydedex.sdk.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.sdk.R;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.adapter.AdvertisingAdapter;
import com.sydedex.sdk.adapter.MyRVAdapter;
import com.sydedex.sdk.callback.AppInstallManager;
import com.sydedex.sdk.callback.DayChangeManager;
import com.sydedex.sdk.callback.StatusDispatcher;
import com.sydedex.sdk.callback.StatusListener;
import com.sydedex.sdk.config.AdItem;
import com.sydedex.sdk.config.CardAdInfo;
import com.sydedex.sdk.config.GoodsItem;
import com.sydedex.sdk.http.HttpCallback;
import com.sydedex.sdk.http.StringCallback;
import com.sydedex.sdk.http.ThreadedHttpClient;
import com.sydedex.sdk.util.ApkInstaller;
import com.sydedex.sdk.util.AdPreferences;
import com.sydedex.sdk.util.BootReceiver;
import com.sydedex.sdk.util.DownloadUtils;
import com.sydedex.sdk.util.SdkUtils;
import com.sydedex.sdk.view.CardAdDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HippoadvertisingActivity extends Activity {
    /**
     * Holds at most the single download ad set by JsBridge.hello; tapping any row starts that ad's
     * download.
     */
    private ListView listView;
    private ImageView backImage;
    private WebView webView;
    /**
     * The seven coin image and text pairs show sign-in progress: slot N is highlighted when
     * signCount reaches N in the day-change listener.
     */
    private ImageView goldImage1;
    private TextView goldText1;
    private ImageView goldImage2;
    private TextView goldText2;
    private ImageView goldImage3;
    private TextView goldText3;
    private ImageView goldImage4;
    private ImageView goldImage5;
    private ImageView goldImage6;
    private ImageView goldImage7;
    private TextView goldText4;
    private TextView goldText5;
    private TextView goldText6;
    private TextView goldText7;
    /**
     * 签到次数
     */
    private int signCount;
    /**
     * Opens the card-ad dialog, but only after the web page has supplied cardAdInfo.
     */
    private Button videoButton;

    /**
     * Null until the page calls JsBridge.android; each call replaces it with a new object.
     */
    private CardAdInfo cardAdInfo;
    private RecyclerView recyclerView;
    private MyRVAdapter rvAdapter;
    /**
     * The current download ad, replaced on each JsBridge.hello call; the permission callback and
     * the install listener read this field rather than a passed-in ad.
     */
    private AdItem downloadAdInfo;

    /**
     * True from just before enqueue until the download thread sees success, failure, a removed row
     * or an exception. It is volatile because the download thread writes it and the UI thread
     * reads it.
     */
    private volatile boolean downloading = false;
    /**
     * Name of the most recently built APK file. It is written on the download thread and read on
     * the UI thread to find an earlier file to install.
     */
    private String apkFileName = null;
    /**
     * Time of the last tap that went on to start a download, used by the 2000 ms tap guard.
     */
    private long lastClickTime;
    /**
     * Receives message 103 from the download status listener, which triggers registration of the
     * package receiver.
     */
    public Handler messageHandler;
    /**
     * Created and registered at most once per activity instance, on the application context, and
     * unregistered in onDestroy.
     */
    private BootReceiver downloadReceiver;

    /**
     * Makes sure onAdShowed is reported only once per activity instance, however many times the
     * page sends ad data.
     */
    private volatile boolean adShown = false;
    /**
     * Makes sure the click report is attempted at most once per activity instance, however many
     * times the user taps.
     */
    private volatile boolean clickReported = false;

    /**
     * Posts a device GUID, a device map and the package name to the ad endpoint; both callbacks
     * only log.
     */
    private void requestAdData() {
        Map<String, String> postData = new HashMap<>();
        postData.put("search_id", SdkUtils.getDeviceGuid(this));

        Map<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("devices", "" + SdkUtils.getImei(this));
        deviceInfo.put("imei", SdkUtils.getDeviceGuid(this));
        deviceInfo.put("os", "android");

        // The nested map is sent as its toString() text, in HashMap order, e.g. {os=android,
        // imei=..., devices=...}, not as JSON.
        postData.put("device", "" + deviceInfo);
        postData.put("app", "" + SdkUtils.getPackageName(this));
        Log.e("SDKLOG", "【pullLiveTask postData.toString】=" + postData.toString());
        final ThreadedHttpClient httpClient = new ThreadedHttpClient("https://api.example/ad/openapi/v2/get_ad");
        httpClient.post(postData, new StringCallback() {
            @Override
            public void onFailure(String error) {
                Log.e("SDKLOG", "【pullLiveTask   Fali】=" + error);
            }

            @Override
            public void onResponse(String response) {
                Log.e("SDKLOG", "【pullLiveTask   Success】=" + response);
            }
        });

    }

    /**
     * Stores the string under startAppTime in the private NB_TODAY_FIRST_START_APP preferences.
     * apply() writes asynchronously, so the caller does not block.
     */
    private void saveStartAppTime(String startAppTime) {
        SharedPreferences sharedPreferences = getSharedPreferences("NB_TODAY_FIRST_START_APP",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("startAppTime", startAppTime);
        editor.apply();
    }

    /**
     * Makes two signed GET requests with the same parameters: one for the point count, which is
     * only logged, and one for the goods list, which fills the grid.
     */
    private void loadPointList() {

        // The current millisecond time is used as both account_id and _timestamp, so each call
        // signs a different value.
        long account_id = System.currentTimeMillis();
        StringBuilder signSb = new StringBuilder();
        signSb.append("account_id=");
        signSb.append(account_id);
        signSb.append(";YOUR_AUTH_KEY");
        signSb.append(account_id);
        // Hashes "account_id=" + t + ";" + the fixed key text + t in UTF-8; for t = 1000 the input
        // ends in "...1000". Both URLs reuse this one signature.
        String sign = SdkUtils.toMd5Utf8(signSb.toString());
        SdkUtils.logLongWithTag(" sign  md5签名   ----》", sign);
        String pointNumUrl = "https://gmall.m.qq.com/ext/point/getPointNum?appid=YOUR_APP_ID&account_id="+account_id+"&_timestamp="+
                account_id+"&sign="+sign;
        // The empty anonymous subclass adds no behavior to ThreadedHttpClient.
        ThreadedHttpClient threadedHttpClientBase = new ThreadedHttpClient(pointNumUrl) {};
        threadedHttpClientBase.get(new HttpCallback() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(byte[] data) {
                SdkUtils.logError("【onUpData  Success】=" + new String(data));
            }
        });



        SdkUtils.logLongWithTag("URL   ----》", "https://gmall.m.qq.com/ext/point/getPointNum?appid=YOUR_APP_ID&account_id="+account_id+"&_timestamp="+
                account_id+"&sign="+sign);
        ThreadedHttpClient threadedHttpClientBase1 = new ThreadedHttpClient("https://gmall.m.qq.com/ext/mall/getMallList?appid=YOUR_APP_ID&account_id="+account_id+"&_timestamp="+account_id+"&sign="+sign);
        threadedHttpClientBase1.get(new HttpCallback() {
            @Override
            public void onFailure(String error) {
                SdkUtils.logError("【onUpData   Fali】=" + error.toString());
            }

            @Override
            public void onSuccess(byte[] data) {
                String result = new String(data);
                SdkUtils.logError("【onUpData  Success】=" + result);
                // An empty body is logged here but still parsed, so it ends in the JSONException
                // handler below with no grid change.
                if (TextUtils.isEmpty(result)) SdkUtils.logError("【responseText   Fali】=" + result);
                List<GoodsItem> goodsItems = new ArrayList<>();
                try {
                    // Expects {"data":[...]} where every item has mid, name, icon, rule, value,
                    // short_desc and point_cost. A missing key or wrong type in any item throws
                    // before the adapter is built, so the grid keeps its previous content.
                    JSONArray goodsArray = new JSONObject(result).getJSONArray("data");
                    JSONArray jsonArray = new JSONArray();

                    for (int i = 0; i < goodsArray.length(); i++) {
                        JSONObject jsonObject = goodsArray.getJSONObject(i);
                        int mid = jsonObject.getInt("mid");
                        String name = jsonObject.getString("name");
                        String icon = jsonObject.getString("icon");
                        int rule = jsonObject.getInt("rule");
                        int value = jsonObject.getInt("value");
                        String shortDesc = jsonObject.getString("short_desc");
                        int pointCost = jsonObject.getInt("point_cost");
                        GoodsItem goodsItem = new GoodsItem();
                        goodsItem.setName(name);
                        goodsItem.setMid(mid);
                        goodsItem.setIcon(icon);
                        goodsItem.setRule(rule);
                        goodsItem.setValue(value);
                        goodsItem.setShortDesc(shortDesc);
                        goodsItem.setPointCost(pointCost);
                        goodsItems.add(goodsItem);
                    }
                    // Each successful load replaces the adapter and its click listener; item
                    // clicks and long clicks only show a toast with the position.
                    rvAdapter = new MyRVAdapter(HippoadvertisingActivity.this, goodsItems);
                    recyclerView.setAdapter(rvAdapter);
                    rvAdapter.setOnItemClickListener(new MyRVAdapter.GridItemListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Toast.makeText(HippoadvertisingActivity.this, "click" + position, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                            Toast.makeText(HippoadvertisingActivity.this, "long click" + position, Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @SuppressLint("NewApi")
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rl);
        // Vertical scrolling is turned off, so the two-column grid never scrolls on its own.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        backImage = (ImageView) findViewById(R.id.img_back);
        webView = (WebView) findViewById(R.id.webView);
        goldImage1 = (ImageView) findViewById(R.id.gold_img_1);
        goldImage2 = (ImageView) findViewById(R.id.gold_img_2);
        goldImage3 = (ImageView) findViewById(R.id.gold_img_3);
        goldImage4 = (ImageView) findViewById(R.id.gold_img_4);
        goldImage5 = (ImageView) findViewById(R.id.gold_img_5);
        goldImage6 = (ImageView) findViewById(R.id.gold_img_6);
        goldImage7 = (ImageView) findViewById(R.id.gold_img_7);
        goldText1 = (TextView) findViewById(R.id.gold_tx_1);
        goldText2 = (TextView) findViewById(R.id.gold_tx_2);
        goldText3 = (TextView) findViewById(R.id.gold_tx_3);
        goldText4 = (TextView) findViewById(R.id.gold_tx_4);
        goldText5 = (TextView) findViewById(R.id.gold_tx_5);
        goldText6 = (TextView) findViewById(R.id.gold_tx_6);
        goldText7 = (TextView) findViewById(R.id.gold_tx_7);
        videoButton = (Button) findViewById(R.id.btn_video);
        listView = (ListView) findViewById(R.id.listview);
//        js调用安卓
        WebSettings websettings = webView.getSettings();
        // JavaScript must be on for the page to reach the bridge. The interface is added before
        // loadUrl so the AndroidtoJs object already exists when the page's scripts run.
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new JsBridge(this), "AndroidtoJs");    /*JsBridge  js和安卓交互的枢纽  第二个参数是js中调用时使用的对象名*/
        webView.loadUrl("https://web.example/Sh/index");


    }

    private void initListeners() {
        // Every row tap uses the stored downloadAdInfo rather than the row at the given position;
        // the list holds only that one ad.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(HippoadvertisingActivity.this, "点击事件", Toast.LENGTH_SHORT).show();
                onDownloadClick(downloadAdInfo);

            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HippoadvertisingActivity.this.finish();
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping before the page has called JsBridge.android does nothing.
                if (cardAdInfo != null) {
                    CardAdDialog
                            .newInstance(cardAdInfo)
                            .show(getFragmentManager());
                }

            }
        });

        // Registers with a shared day-change manager; progress advances only when the flag b is
        // true.
        DayChangeManager.getInstance().addListener(
                new DayChangeManager.DayChangeListener() {
                    @Override
                    public void onDayChanged(boolean b) {
//新的一天，满一轮后重置签到次数

                        if (b) {
                            // signCount runs from 1 to 8 within a round. If it reached 8 earlier,
                            // it restarts from 0 before today's increment, so 8 becomes 0 and then
                            // 1, and slot 1 lights up again.
                            if (signCount >= 8) {
                                signCount = 0;
                            }

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar calendar = Calendar.getInstance();
                            // The two stored times come from the same Calendar moment, the second
                            // one day after the first. The "_ad" key holds now and "_add" holds
                            // now plus one day.
                            AdPreferences.putValue(HippoadvertisingActivity.this, "signInTime_ad", dateFormat.format(calendar.getTime()));
                            Log.e("卡券广告", "当前时间" + dateFormat.format(calendar.getTime()));
                            calendar.add(Calendar.DATE, 1);
                            AdPreferences.putValue(HippoadvertisingActivity.this, "signInTime_add", dateFormat.format(calendar.getTime()));
                            Log.e("卡券广告", "增加后的时间" + dateFormat.format(calendar.getTime()));

                            // The values are read back from AdPreferences right after being
                            // written, so the check below receives the pair that was just saved.
                            String signInTime_ad = (String) AdPreferences.getValue(HippoadvertisingActivity.this, "signInTime_ad", "");
                            String signInTime_add = (String) AdPreferences.getValue(HippoadvertisingActivity.this, "signInTime_add", "");
                            Log.e("卡券广告", "获取保存当前的时间" + signInTime_ad + "  -- - -- -  获取保存增加后1天的时间 -"
                                    + signInTime_add);

                            if (SdkUtils.isDateNotAfter(signInTime_ad, signInTime_add)) {
                                signCount++;
                                Log.e("卡券广告", "播放完成次数" + signCount);
                            }
                            // Each count from 1 to 7 highlights only its own slot, and count 8
                            // clears every AdPreferences value. signCount is an instance field, so
                            // it starts at 0 for each new activity instance.
                            switch (signCount) {
                                case 1:
                                    goldImage1.setBackgroundResource(R.drawable.jb_);
                                    goldText1.setTextColor(Color.parseColor("#FFF41A05"));
                                    break;
                                case 2:
                                    goldImage2.setBackgroundResource(R.drawable.jb_);
                                    goldText2.setTextColor(Color.parseColor("#FFF41A05"));
                                    break;
                                case 3:
                                    goldImage3.setBackgroundResource(R.drawable.jb_);
                                    goldText3.setTextColor(Color.parseColor("#FFF41A05"));
                                    break;
                                case 4:
                                    goldImage4.setBackgroundResource(R.drawable.jb_);
                                    goldText4.setTextColor(Color.parseColor("#FFF41A05"));
                                    break;
                                case 5:
                                    goldImage5.setBackgroundResource(R.drawable.jb_);
                                    goldText5.setTextColor(Color.parseColor("#FFF41A05"));
                                    break;
                                case 6:
                                    goldImage6.setBackgroundResource(R.drawable.jb_);
                                    goldText6.setTextColor(Color.parseColor("#FFF41A05"));
                                    break;
                                case 7:
                                    goldImage7.setBackgroundResource(R.drawable.jb_);
                                    goldText7.setTextColor(Color.parseColor("#FFF41A05"));
                                    break;
                                case 8:
                                    AdPreferences.clearAll(HippoadvertisingActivity.this);
                                    break;
                            }
                        }
                    }
                });

    }

    /**
     * 点击下载广告
     */
    public void onDownloadClick(AdItem ad) {
        if (ad == null) {
            return;
        }
        long clickTime = System.currentTimeMillis();
        // Example: a tap 1500 ms after the last started download shows the in-progress toast, as
        // does any tap while downloading is true.
        if (clickTime - lastClickTime > 2000 && !downloading) {

            // apkFileName is null until a download request is built, and each name carries a
            // timestamp, so only the most recent file from this instance can be found here.
            String downloadPath = DownloadUtils.getDownloadPath(apkFileName);
            // 同一个应用，再点击下载时，先不下载了，直接执行安装操作
            if (!downloading && SdkUtils.fileExists(downloadPath)) {
                DownloadUtils.installApkByUri(Uri.parse(downloadPath), this);
                return;
            }

            if (!clickReported) {
                // The click is reported only when downloadAdInfo has a package name, but
                // clickReported becomes true either way.
                if (!TextUtils.isEmpty(downloadAdInfo.getPkgName())) {
                    HippoAdManager.getInstance(this).onAdClick("APP");
                    Log.e("APP下载103", "onAdClick");
                }
                clickReported = true;
            }

            // Without a download link nothing more happens, and lastClickTime keeps its old value,
            // so the next tap is not throttled.
            if (!TextUtils.isEmpty(ad.getDownloadLink())) {
                lastClickTime = System.currentTimeMillis();
                // Below Android 6.0, permissions are granted at install time, so the download
                // starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission(ad);
                } else {
                    startDownload(ad);
                }
            }
        } else {
            Toast.makeText(this, "正在下载中...", Toast.LENGTH_SHORT).show();
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestStoragePermission(AdItem ad) {
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                .PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager
                .PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        Log.d("HippoADvertising",
                "  checkSelfPermission lackedPermission.size() ="
                        + permissions.size());
        if (permissions.size() == 0) {
            startDownload(ad);
        } else {
            String[] permissionStr = new String[permissions.size()];
            permissions.toArray(permissionStr);
            requestPermissions(permissionStr, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1024 || downloadAdInfo == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startDownload(downloadAdInfo);
    }

    /**
     * Shows the start toast on the calling thread, which must be the UI thread. The enqueue and
     * the status polling then run on a new thread so the wait never blocks the UI.
     */
    public void startDownload(AdItem ad) {
        Log.e("HippoADvertising", "开始下载" + ad.getAdvTitle() + " 包名:" + ad.getPkgName());

        Toast.makeText(this, ad.getAdvTitle() + "开始下载", Toast.LENGTH_SHORT).show();
        Thread downloadTask = new Thread(new DownloadTask(ad));
        downloadTask.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising);
        initViews();
        initListeners();
        loadPointList();
        //请求广告数据
        requestAdData();


        // For any non-empty package name from the install manager, reports installation using the
        // current download ad's package, or an empty name if no ad is set.
        AppInstallManager.getInstance().addListener(
                new AppInstallManager.AppInstallListener() {
                    @Override
                    public void listener(String packageName) {
                        if (!TextUtils.isEmpty(packageName)) {
                            HippoAdManager.getInstance(
                                    HippoadvertisingActivity.this).onInstalled(downloadAdInfo == null ? "" : downloadAdInfo.getPkgName(),
                                    "app");
                            String title = downloadAdInfo == null ? null : downloadAdInfo.getAdvTitle();
                            Log.e("上报", "安装成功" + title);
                            Log.e("上报", "激活成功" + title);

                        }
                    }
                });

        // Created in onCreate, on the main thread. Only message 103 is acted on: it arrives after
        // a finished download's status listener fires.
        messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 102) {

                } else if (msg.what == 103) {

                    // The null check keeps the receiver registered only once, even if several
                    // status events post 103.
                    if (downloadReceiver == null) {

                        downloadReceiver = new BootReceiver();

                        IntentFilter filter = new IntentFilter();
                        filter.addAction("android.intent.action.PACKAGE_ADDED");
                        filter.addAction("android.intent.action.PACKAGE_REMOVED");
                        filter.addDataScheme("package");

                        // Registered on the application context with the package scheme, so
                        // install and removal broadcasts for any package reach it. onDestroy
                        // unregisters it from the same context.
                        getApplicationContext().registerReceiver(downloadReceiver,
                                filter);
                        SdkUtils.logError(" handleMessage  = bootReceiver");
                    }
                }
            }
        };

    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = simpleDateFormat.format(new Date());
        saveStartAppTime(format);
        if (downloadReceiver != null) {
            // unregister receiver
            getApplicationContext().unregisterReceiver(downloadReceiver);

        }
    }

    /**
     * Runs on its own thread. It enqueues one DownloadManager request, then stays in a status loop
     * until the download ends, installing and reporting on success.
     */
    public class DownloadTask implements Runnable {
        private AdItem adInfo;

        public DownloadTask(AdItem adInfo) {
            this.adInfo = adInfo;
        }

        private long startDownloadTask() {

            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            // Set before the request is built and enqueued, so taps that arrive during setup
            // already see a running download.
            downloading = true;
            DownloadManager.Request request = buildDownloadRequest(adInfo.getDownloadLink());
            long downloadId = manager.enqueue(request);
            trackDownloadStatus(downloadId, manager);
            return downloadId;
        }

        /**
         * Roaming downloads are refused. The file name is the MD5 of the link plus the current
         * millis, as <md5>_<millis>.apk, so repeated downloads of one link never overwrite each
         * other.
         */
        private DownloadManager.Request buildDownloadRequest(String url) {
            DownloadManager.Request request = new DownloadManager.Request(Uri
                    .parse(url));

            request.setAllowedOverRoaming(false);
            String md5 = SdkUtils.md5(adInfo.getDownloadLink());
            long time = System.currentTimeMillis();
            // This assignment is visible to the activity, which reads it on the UI thread to
            // reinstall an earlier file.
            apkFileName = md5 + "_" + time + ".apk";

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
            return request;
        }

        /**
         * 监听下载事件
         *
         * @param downloadId
         * @param manager
         */
        @SuppressLint("HandlerLeak")
        private void trackDownloadStatus(long downloadId, DownloadManager manager) {
            // Re-queries the status on every pass without waiting. Only success, failure, a
            // missing row or an exception ends the loop; pending, paused and running states keep
            // it going.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            boolean downloadFinished = false;
            while (!downloadFinished) {
                try {
                    Cursor cursor = manager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (status) {
                            case DownloadManager.STATUS_PAUSED:
                                break;
                            case DownloadManager.STATUS_PENDING:
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                final int total = cursor
                                        .getInt(cursor
                                                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                final int downloaded = cursor.getInt(cursor
                                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                break;
                            // On success the flag is cleared and the loop ends. Then a status
                            // listener that posts 103 is set, installation of the file is started
                            // and the finished download is reported.
                            case DownloadManager.STATUS_SUCCESSFUL:
                                downloading = false;
                                downloadFinished = true;
                                // 下载完成后监听是否安装完成
                                messageHandler.obtainMessage();
                                // When the shared dispatcher reports any status to this listener,
                                // message 103 reaches the main-thread handler, which registers the
                                // package receiver.
                                StatusDispatcher.getInstance().setListener(new StatusListener() {
                                    @Override
                                    public void onProgress(float progress) {

                                    }

                                    @Override
                                    public void onStatus(int statusId) {
                                        messageHandler.sendEmptyMessage(103);

                                    }
                                });

                                // The path is built from apkFileName, the name this task set in
                                // buildDownloadRequest.
                                String filePath = ApkInstaller.getFilePath(apkFileName);
                                ApkInstaller.installApkByUri(Uri.parse(filePath), HippoadvertisingActivity.this);
                                HippoAdManager.getInstance(HippoadvertisingActivity.this)
                                        .onDownloadFinished(adInfo == null ? "" : adInfo.getPkgName(), "app");
                                break;

                            case DownloadManager.STATUS_FAILED:
                                downloading = false;
                                downloadFinished = true;
                                break;
                        }

                    } else {
                        // the download was removed, cancelled from its notification
                        downloading = false;
                        // A missing row means the download was removed or cancelled, so the loop
                        // ends as it does on failure, without installing.
                        downloadFinished = true;
                    }
                    // The cursor is closed on every pass, including passes that keep looping.
                    if (cursor != null) {
                        cursor.close();
                    }

                } catch (Exception e) {
                    // Any exception during a query clears the flag and leaves the loop, so a later
                    // tap can start a new download.
                    SdkUtils.logError(" e.getMessage()  =" + e.getMessage());
                    downloading = false;
                    e.printStackTrace();
                    break;
                }
            }
        }

        @Override
        public void run() {
            startDownloadTask();
        }

    }

    /**
     * Receives calls from the page's JavaScript under the name AndroidtoJs. WebView runs these
     * methods on a background thread, so they only store data and move view updates onto the UI
     * thread.
     */
    public class JsBridge {
        private Context context;

        public JsBridge(Context ctx) {
            context = ctx;
        }

        @JavascriptInterface   // 注意js调用安卓 要加上 @JavascriptInterface
        public void android(String json) {

            SdkUtils.logLongWithTag("卡券广告", json);
            try {


                JSONObject jsonObject = new JSONObject(json);
                cardAdInfo = new CardAdInfo();
                cardAdInfo.setImg(jsonObject.getString("img"));
                cardAdInfo.setAppName(jsonObject.getString("appName"));
                cardAdInfo.setJumpUrl(jsonObject.getString("jumpUrl"));
                cardAdInfo.setTitle(jsonObject.getString("title"));
                cardAdInfo.setAppDownloadUrl(jsonObject.getString("appDownloadUrl"));
                SdkUtils.logLongWithTag("卡券广告   ----》", cardAdInfo.getTitle());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface  // 注意js调用安卓 要加上 @JavascriptInterface
        public void hello(String json) {

            SdkUtils.logLongWithTag("下载广告", json);
            try {

                JSONObject jsonObject = new JSONObject(json);
                downloadAdInfo = new AdItem();
                downloadAdInfo.setPkgName(jsonObject.getString("pkgName"));
                downloadAdInfo.setAdvDesc(jsonObject.getString("advDesc"));
                downloadAdInfo.setAdvIcon(jsonObject.getString("advIcon"));
                downloadAdInfo.setAdvTitle(jsonObject.getString("advTitle"));
                downloadAdInfo.setDownloadLink(jsonObject.getString("downloadLink"));
                final List<AdItem> adItems = new ArrayList<>();
                if (downloadAdInfo != null) {

                    adItems.add(downloadAdInfo);
                }
                // The list adapter must be set on the UI thread. The check inside rereads
                // downloadAdInfo, which a later call may already have replaced.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadAdInfo != null && !adItems.isEmpty()) {

                            AdvertisingAdapter advertisingAdapter = new AdvertisingAdapter(HippoadvertisingActivity.this, adItems);
                            listView.setAdapter(advertisingAdapter);

                            if (!adShown) {
                                HippoAdManager.getInstance(
                                        HippoadvertisingActivity.this).onAdShowed("APP");
                                Log.e("APP下载103", "onAdShowed");

                                adShown = true;
                            }
                        } else {
                            // Reports a load failure through the context captured when the bridge
                            // was created.
                            HippoAdManager.getInstance(context).onLoadFail("getDownloadAd is null");

                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
                HippoAdManager.getInstance(context).onAdError(e.hashCode(), e.getMessage()
                );
            }

        }
    }

}
