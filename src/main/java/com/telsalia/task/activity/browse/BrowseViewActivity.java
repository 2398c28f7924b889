/*
 * Shows one browse ad, passed in as JSON under the "json" intent extra, and builds a list header
 * with its picture, merchant avatar, price, remaining count, title and text. Below that header it
 * fills a paged, pull-to-refresh list of browse logs fetched from the server, with the shared page
 * field driving both the refresh and load-more paths through getData and setAdapter. When the ad
 * is not marked as viewed, a Timer ticks once per second through a weakly held Handler that counts
 * the toolbar title down to zero and then posts a check request; on success that request sets
 * RESULT_OK for the caller. Long-pressing the picture tries to read a QR code from it and open the
 * decoded text, and the save button downloads the picture as a PNG once storage permission is
 * granted with request code 101.
 */
package com.telsalia.task.activity.browse;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.base.PictureUtil;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.SwipeRefreshView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BrowseViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created with the activity, so it is bound to the main thread's looper; timer ticks arrive on
     * the Timer thread and are routed through it so that toolbar updates happen on the main
     * thread.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Created only for an ad that has not been viewed, so it stays null otherwise; finish and
     * onDestroy check for null before cancelling.
     */
    private Timer mTimer;
    private CommonToolbar toolbar;
    /**
     * Parsed once in onCreate; getData, saveCode, onClick and AdsCheckTask all read it and assume
     * that parse succeeded.
     */
    private BrowseData.DataBean browseData;
    private Button savePic;
    private View headerView;
    private ListView logList;
    private BrowseAdapterTxt browseAdapter;
    private SwipeRefreshView swipeRefresh;

    /**
     * Holds the accumulated log rows: a response for page 1 replaces this list, and later pages
     * are appended to it.
     */
    private List<BrowseData.DataBean> logData;
    /**
     * 1-based page of the latest log request; load-more increments it before fetching, and
     * setAdapter rolls it back when that page comes back empty.
     */
    private int page = 1;
    /**
     * Picasso holds a Target only weakly, so this field keeps the anonymous target reachable until
     * the bitmap is delivered.
     */
    private Target saveTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_view);
        Function.setStatusBarColor(this, "FULLSCREEN");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        //get data
        String json = getIntent().getStringExtra("json");
        if (json != null) {
            browseData = JSON.parseObject(json, BrowseData.DataBean.class);
            if (browseData != null) {
                // The value "1" only changes the title here; the timer further down starts only
                // for null or "0", so any other value shows the countdown title without counting.
                if (browseData.getAlready() != null && browseData.getAlready().equals("1")) {
                    toolbar.setTitle("已经浏览");
                } else {
                    toolbar.setTitle("商家广告：浏览 8 S");
                }
                // Inflated without a parent and added to the list below as a non-selectable
                // header, so it scrolls together with the log rows.
                headerView = View.inflate(this, R.layout.list_header_browse_view, null);
                ImageView avatar = headerView.findViewById(R.id.avatar);
                final ImageView showPic = headerView.findViewById(R.id.showPic);
                TextView uid = headerView.findViewById(R.id.uid);
                TextView price = headerView.findViewById(R.id.price);
                TextView num = headerView.findViewById(R.id.num);
                TextView title = headerView.findViewById(R.id.title);
                TextView text = headerView.findViewById(R.id.text);
                savePic = headerView.findViewById(R.id.savePic);
                //show data
                if (browseData.getPic().startsWith("http")) {
                    Picasso.with(this).load(browseData.getPic()).into(showPic);
                } else {
                    Picasso.with(this).load("https://task.example/" + browseData.getPic()).into(showPic);
                }
                // The avatar is fetched by merchant uid, and the placeholder shows until it loads.
                Picasso.with(this).load("https://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + browseData.getUid()).placeholder(R.drawable.empty_avatar).into(avatar);
                uid.setText("商家ID：" + browseData.getUid());
                price.setText("￥ " + browseData.getPrice() + "元");
                num.setText("剩余 " + browseData.getNum() + "条");
                if (browseData.getUrl() != null && !browseData.getUrl().isEmpty()) {
                    if (!browseData.getUrl().equals("http://")) {
                        title.setTextColor(Color.parseColor("#5586fe"));
                        title.setText("广告链接：" + browseData.getTitle());
                        title.setOnClickListener(this);
                    } else {
                        title.setText(browseData.getTitle());
                    }
                } else {
                    title.setText(browseData.getTitle());
                }
                // An empty text leaves the view at the visibility set in the layout.
                if (!browseData.getText().isEmpty()) {
                    text.setVisibility(View.VISIBLE);
                    text.setText(browseData.getText());
                }
                // The drawable is null until Picasso delivers the picture, so a long press before
                // then fails the instanceof check and does nothing.
                showPic.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // 转换二维码
                        Drawable drawable = showPic.getDrawable();
                        if (!(drawable instanceof BitmapDrawable)) {
                            return false;
                        }
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // The array holds one ARGB int per pixel, for example 160000 ints for a
                        // 400x400 picture.
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                        BinaryBitmap b = new BinaryBitmap(new HybridBinarizer(source));
                        // Stays null when any of the three decode exceptions is caught, which
                        // leads to the failure toast below.
                        Result re = null;
                        QRCodeReader reader = new QRCodeReader();
                        try {
                            re = reader.decode(b);
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (ChecksumException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }
                        if (re == null) {
                            Toast.makeText(BrowseViewActivity.this, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("tag", "onLongClick: re:" + re.toString());
                            // The decoded text is parsed as a URI and sent as ACTION_VIEW; if no
                            // app can handle it, the same failure toast is shown.
                            Uri uri = Uri.parse(re.toString());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(BrowseViewActivity.this, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The long click is always reported as not consumed, whether or not
                        // decoding worked.
                        return false;

                    }
                });
                savePic.setOnClickListener(this);
                //浏览记录列表
                logList = findViewById(R.id.logList);
                logList.addHeaderView(headerView, null, false);
                // The adapter starts with no data and already exists before getData runs, so
                // within this class setAdapter always takes its update branch.
                browseAdapter = new BrowseAdapterTxt(this, null, "logs");
                logList.setAdapter(browseAdapter);
                //swipeRefresh
                swipeRefresh = findViewById(R.id.swipeRefresh);
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Resetting to page 1 makes setAdapter replace the list instead of
                        // appending to it.
                        page = 1;
                        getData();
                    }
                });
                swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        page++;
                        getData();
                    }
                });
                //create timer & run
                if (browseData.getAlready() == null || browseData.getAlready().equals("0")) {
                    mTimer = new Timer();
                    mTimer.schedule(new AdsTimerTask(8), 0, 1000);
                }
                // The first load uses page 1.
                getData();
            }
        } else {
            Toast.makeText(BrowseViewActivity.this, "数据丢失，返回重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the current page and ad id, and passes the parsed rows to setAdapter; the header's
     * logBox section becomes visible as soon as any page returns rows and is not hidden again in
     * this class.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("aid", browseData.getAid());
        ApiUtils.get("https://union.example/plugin.php?id=yz_browse:index&ac=logs&appid=2&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                BrowseData logs = JSON.parseObject(data, BrowseData.class);
                if (logs.getCode().equals("success")) {
                    if (logs.getData() != null && logs.getData().size() > 0) {
                        LinearLayout logBox = headerView.findViewById(R.id.logBox);
                        logBox.setVisibility(View.VISIBLE);
                    }
                    // When the code is not "success", setAdapter is not called, so the list and
                    // the refresh or loading indicators are left as they were.
                    setAdapter(logs.getData());
                } else {
                    ApiError.showMsg(BrowseViewActivity.this, logs.getCode(), logs.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                // A failed request is passed on as null, which setAdapter treats as an empty page.
                setAdapter(null);
                ApiError.showError(BrowseViewActivity.this, code);
            }
        });
    }

    /**
     * Any response first reveals the save button. Example: load-more moves page from 2 to 3, page
     * 3 comes back empty, page returns to 2 and load-end is set, so the next load-more asks for
     * page 3 again.
     */
    private void setAdapter(List<BrowseData.DataBean> data) {
        savePic.setVisibility(View.VISIBLE);
        if (browseAdapter == null) {
            // Used only while no adapter exists; the returned list becomes the backing list
            // directly.
            logData = data;
            browseAdapter = new BrowseAdapterTxt(this, logData, "logs");
            logList.setAdapter(browseAdapter);
            if (logData == null || logData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if (page == 1) {
                // On page 1 the backing list is replaced by the returned list itself, which can be
                // null or empty, and load-end is set from whether it has rows.
                logData = data;
                browseAdapter.updateAdapter(logData);
                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                // Page 1 is reached through pull-to-refresh, so the refreshing indicator is
                // cleared; later pages clear the loading indicator instead.
                swipeRefresh.setRefreshing(false);
            } else {
                if (data != null && data.size() > 0) {
                    logData.addAll(data);
                    browseAdapter.updateAdapter(logData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Loads the picture again through Picasso into a Target, and writes it only when the save
     * directory can be created. The file is named by the current time in milliseconds, with PNG
     * quality 100 since PNG is lossless. It then notifies the media scanner both by broadcast and
     * through MediaScannerConnection so the image shows up in the gallery.
     */
    private void saveCode(String url) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (PictureUtil.createSavePath(BrowseViewActivity.this)) {
                    File dir = new File(PictureUtil.getSavePath());
                    File imageFile = new File(dir, System.currentTimeMillis() + ".png");
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();
                        Log.d("tag", "onBitmapLoaded: imageFile:" + imageFile);
                        Function.toast(BrowseViewActivity.this, "成功保存:\n打开微信扫一扫,从相册选取二维码!");
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(imageFile);
                        scanIntent.setData(contentUri);
                        sendBroadcast(scanIntent);
                        MediaScannerConnection.scanFile(BrowseViewActivity.this, new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.d("tag", "onScanCompleted: file:" + path + " ; uri" + uri);

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        Function.toast(BrowseViewActivity.this, "保存失败");
                    }
                }
            }

            // A failed download is ignored and no message is shown.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        saveTarget = target;
        // Uses the same base-URL rule as the header picture.
        if (url.startsWith("http")) {
            Picasso.with(this).load(url).into(target);
        } else {
            Picasso.with(this).load("https://task.example/" + url).into(target);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 101 matches the request made in onClick. A denial, meaning the first permission is not
        // storage or its result is not granted, shows the same toast in both rationale branches.
        // Otherwise a non-empty result starts the save, while empty arrays do nothing.
        if (requestCode == 101) {
            if (permissions.length > 0 && grantResults.length > 0 && (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (grantResults.length > 0) {
                saveCode(browseData.getPic());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // goBack finishes the activity, title opens the ad URL, and savePic saves the picture,
        // first checking storage permission at runtime on API 23 and above; below that level it
        // saves directly.
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.title:
                // Reachable only through the listener set in onCreate, which is attached only for
                // a real URL.
                Uri uri = Uri.parse(browseData.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.savePic:
                // Below API 23, permissions are granted at install time, so no runtime request is
                // needed.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        saveCode(browseData.getPic());
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    }
                } else {
                    saveCode(browseData.getPic());
                }

                break;
        }
    }

    /**
     * Runs only for a logged-in user, meaning the profile exists and the member uid is not "0".
     * The token is the MD5 of the member uid, a fixed string and the ad id, joined in that order,
     * and is sent together with the ad id and price. On success the message is shown as a toast
     * and as the toolbar title, and RESULT_OK is set with "result" equal to "success"; the
     * activity stays open.
     */
    private void AdsCheckTask() {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            String token = Function.getMd5(userProfile.getVariables().getMember_uid() + "TOKEN_SALT_PLACEHOLDER" + browseData.getAid());
            Map<String, String> params = new HashMap<>();
            params.put("aid", browseData.getAid());
            params.put("money", browseData.getPrice());
            params.put("token", token);
            ApiUtils.post("https://api.example/plugin.php?id=yz_api:browse&ac=check&mobile=2", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String data) {
                    MsgBean msg = JSON.parseObject(data, MsgBean.class);
                    if (msg.getCode().equals("success")) {
                        Toast.makeText(BrowseViewActivity.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
                        toolbar.setTitle(msg.getMsg());
                        Intent intent = new Intent(BrowseViewActivity.this, BrowseListActivity.class);
                        intent.putExtra("result", "success");
                        setResult(RESULT_OK, intent);
                    } else {
                        ApiError.showMsg(BrowseViewActivity.this, msg.getCode(), msg.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(BrowseViewActivity.this, code);
                }
            });
        } else {
            // When the user is not logged in, nothing is sent and the title stays at the
            // zero-second text.
            Log.d("tag", "AdsCheckTask: not login!");
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops any queued tick messages so none reaches the activity after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private static class MyHandler extends Handler {
        private final WeakReference<BrowseViewActivity> mActivity;

        private MyHandler(BrowseViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is ignored.
            BrowseViewActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == 0) {
                    // what 0 is the only message kind, and arg1 carries the seconds left.
                    activity.toolbar.setTitle("商家广告：浏览 " + msg.arg1 + " S");
                    // At zero the timer is cancelled so no more ticks are scheduled, and the check
                    // request is sent.
                    if (msg.arg1 == 0) {
                        //stop timer
                        activity.mTimer.cancel();
                        //广告审核
                        activity.AdsCheckTask();
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it posts through the enclosing activity's mHandler. Each run sends the
     * current value and then decrements it, giving 8, 7, and so on down to 0. countDown is only
     * touched on the Timer thread.
     */
    public class AdsTimerTask extends TimerTask {
        private int countDown;

        private AdsTimerTask(int countDown) {
            this.countDown = countDown;
        }

        @Override
        public void run() {
            Log.d("tag", "run: countDown" + countDown);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = countDown;
            // handleMessage never reads obj.
            msg.obj = "";
            mHandler.sendMessage(msg);
            countDown--;
        }
    }

}
