/*
 * Shows one ad task passed in as JSON: a header with the ad image, the merchant's details and a
 * link, and above a paged list of log rows loaded over HTTP. A Timer counts down from 8 seconds
 * and posts each tick to a main-thread Handler, which updates the title and calls the signed check
 * request when the count reaches zero. Long-pressing the ad image tries to decode a QR code and
 * open it. The save button stores the image as a PNG after the storage permission is granted.
 * Refresh and load-more both use the shared page counter, and setAdapter reconciles each response
 * with the list.
 */
package com.telsalia.task.activity;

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
import android.view.Gravity;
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
import com.telsalia.task.adapter.BrowseTxtAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.BrowseData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.SwipeRefreshView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A single click listener serves the back icon, the save button and the link title, dispatching on
 * view id in onClick.
 */
public class BrowseViewActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Created during construction on the main thread, so it is bound to the main looper; messages
     * sent from the Timer thread are handled where views may be touched.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private Button savePic;
    private TextView titleName;
    private BrowseData browseData;
    private List<BrowseData> logData;
    private BrowseTxtAdapter browseAdapter;
    private ListView logList;
    /**
     * A 1-based page index sent with every log request: refresh resets it to 1, load-more
     * increments it, and setAdapter steps it back when a load-more page comes back empty.
     */
    private int page = 1;
    private SwipeRefreshView swipeRefresh;
    /**
     * The ad id from the intent; it is used in the log URL, handed to the countdown task and
     * signed in the check request.
     */
    private String aid;
    /**
     * Only created when the countdown starts, so finish and onDestroy null-check it before
     * cancelling.
     */
    private Timer mTimer;
    /**
     * Keeps the save Target strongly referenced; Picasso holds targets weakly, so an unreferenced
     * anonymous Target could be collected before the bitmap arrives.
     */
    private Target saveTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_view);

        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        titleName = findViewById(R.id.titleName);

        // Without this extra nothing else is set up: no header, no list, no timer, only a toast.
        String json = getIntent().getStringExtra("json");
        if(json != null){
            browseData = JSON.parseObject(json, BrowseData.class);
            if(browseData != null){
                // An already value of "0" is the case that shows the countdown title and, further
                // down, starts the timer; any other value just marks the task as viewed.
                if(browseData.getAlready().equals("0")){
                    titleName.setText("商家广告：浏览 8 S");
                }else{
                    titleName.setText("该任务已浏览");
                }



                View listHeader = View.inflate(this, R.layout.list_header_browse_view, null);

                ImageView avatar = listHeader.findViewById(R.id.avatar);
                ImageView showPic = listHeader.findViewById(R.id.showPic);
                TextView uid = listHeader.findViewById(R.id.uid);
                TextView price = listHeader.findViewById(R.id.price);
                TextView num = listHeader.findViewById(R.id.num);
                TextView title = listHeader.findViewById(R.id.title);
                TextView text = listHeader.findViewById(R.id.text);
                savePic = listHeader.findViewById(R.id.savePic);

                // Absolute http(s) paths load as given and anything else is treated as relative to
                // the site root; saveCode applies the same rule, so the saved image matches the
                // shown one.
                if(browseData.getPic().startsWith("http")){
                    Picasso.with(this)
                            .load(browseData.getPic())
                            .into(showPic);
                }else{
                    Picasso.with(this)
                            .load("https://www.site.example/" + browseData.getPic())
                            .into(showPic);
                }

                Picasso
                        .with(this)
                        .load("https://www.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + browseData.getUid())
                        .placeholder(R.drawable.empty_avatar)
                        .into(avatar);
                uid.setText("商家ID：" + browseData.getUid());
                price.setText("￥ " + browseData.getPrice() + "元");
                num.setText("剩余 " + browseData.getAdnum() + "条");

                if(browseData.getUrl() != null && !browseData.getUrl().isEmpty() && !browseData.getUrl().equals("http://")){
                    title.setTextColor(Color.parseColor("#5586fe"));
                    title.setText("广告链接：" + browseData.getTitle());
                    title.setOnClickListener(this);
                }else{

                    title.setText(browseData.getTitle());
                }

                if(!browseData.getText().isEmpty()){
                    text.setVisibility(View.VISIBLE);
                    text.setText(browseData.getText());
                }

                // Decodes a QR code straight from the bitmap already shown, so there is no second
                // download.
                showPic.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Drawable drawable = showPic.getDrawable();
                        // Until Picasso has delivered the image the drawable may be null or not a
                        // bitmap; instanceof is false for null, so the press is ignored.
                        if(!(drawable instanceof BitmapDrawable)){
                            return false;
                        }
                        Bitmap bMap = ((BitmapDrawable)drawable).getBitmap();
                        int width = bMap.getWidth();
                        int heigth = bMap.getHeight();

                        // One ARGB int per pixel, row by row with stride equal to width; a 600x600
                        // image needs 360000 ints.
                        int[] pixel = new int[width * heigth];
                        bMap.getPixels(pixel , 0, width, 0, 0, width, heigth);


                        RGBLuminanceSource source = new RGBLuminanceSource(width, heigth, pixel);
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                        QRCodeReader reader = new QRCodeReader();

                        Result re = null;
                        // Any of the three decode failures leaves re null, which leads to the
                        // failure toast below.
                        try {
                            re = reader.decode(binaryBitmap);
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (ChecksumException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }

                        if(re == null){
                            Toast.makeText(BrowseViewActivity.this, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                        }else{
                            Log.d("tag", "onLongClick: re:" + re.toString());
                            // The decoded text is opened as a URI; if no app handles it,
                            // ActivityNotFoundException produces the same toast as a failed
                            // decode.
                            Uri uri = Uri.parse(re.toString());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(BrowseViewActivity.this, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                            }
                        }


                        // Returning false in every path reports the long click as not consumed.
                        return false;
                    }
                });
                savePic.setOnClickListener(this);

                logList = findViewById(R.id.logList);
                // The header is added before the adapter is set, which older ListView versions
                // require, and isSelectable false keeps it from acting as a clickable row.
                logList.addHeaderView(listHeader, null, false);

                // The adapter starts with a null list, so later responses take the update branch
                // in setAdapter.
                browseAdapter = new BrowseTxtAdapter(this, null, "logs");
                logList.setAdapter(browseAdapter);

                swipeRefresh = findViewById(R.id.swipeRefresh);
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh starts again from the first page; setAdapter then replaces the
                        // list instead of appending.
                        page = 1;
                        getData();
                    }
                });

                swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // The page is raised before the request; an empty reply makes setAdapter
                        // undo this step.
                        page++;
                        getData();
                    }
                });

                aid = getIntent().getStringExtra("aid");
                // Without an aid there is no countdown and no log request, only the static header.
                if(aid != null){
                    if(browseData.getAlready().equals("0")){
                        mTimer = new Timer();
                        // With no delay and a 1000 ms period the task posts 8, 7 … 0, which is
                        // nine messages over about 8 seconds; the zero tick triggers the check.
                        mTimer.schedule(new AdsTimerTask(8, aid),0, 1000);
                    }
                    // The log list is fetched whether or not the countdown runs.
                    getData();
                }

            }
        }else{
            Toast.makeText(this, "数据丢失，返回重试！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the URL from the current page and aid at call time, so callers set page first.
     */
    private void getData() {
        Request request = new Request.Builder()
                .url("https://api.site.example/plugin.php?id=yz_browse:index&ac=logs&mobile=2&page=" + page + "&aid=" + aid)
                .build()
                ;
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A failure is passed on as a null list, so setAdapter still clears the refresh or
                // loading indicator.
                setAdapter(null);
                Toast.makeText(BrowseViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                List<BrowseData> result =  JSON.parseArray(json, BrowseData.class);
                // The log section is only revealed by a non-empty result and is never hidden again
                // here.
                if(result != null && result.size() > 0){
                    LinearLayout logBox = findViewById(R.id.logBox);
                    logBox.setVisibility(View.VISIBLE);
                }
                setAdapter(result);

            }
        });
    }

    private void setAdapter(List<BrowseData> dataResult){

        // The save button appears only after the first log response, successful or not.
        savePic.setVisibility(View.VISIBLE);
        // Only reached if no adapter exists yet; onCreate normally creates one, so the else branch
        // handles loads.
        if(browseAdapter == null){
            logData = dataResult;
            browseAdapter = new BrowseTxtAdapter(this, logData, "logs");
            logList.setAdapter(browseAdapter);
            // An empty or null first result marks the list as fully loaded so load-more stops
            // firing.
            if(logData == null || logData.size() == 0){
                swipeRefresh.setLoadEnd(true);
            }

        }else {
            // A refresh replaces the data wholesale; load-end is reset from whether this first
            // page had rows.
            if(page == 1){//刷新
                logData = dataResult;
                browseAdapter.updateAdapter(dataResult);
                if(dataResult != null && dataResult.size() > 0){
                    swipeRefresh.setLoadEnd(false);
                }else{
                    swipeRefresh.setLoadEnd(true);
                }

                swipeRefresh.setRefreshing(false);
            } else {//加载更多


                if(dataResult != null && dataResult.size() > 0){
                    // Appends to the list held since the last refresh, then hands the combined
                    // list back to the adapter.
                    logData.addAll(dataResult);
                    browseAdapter.updateAdapter(logData);
                    swipeRefresh.setLoadEnd(false);
                }else{
                    // An empty page rolls the counter back, e.g. page 3 empty → page 2, so a later
                    // load-more asks for page 3 again.
                    page -= 1;
                    swipeRefresh.setLoadEnd(true);
                }

                swipeRefresh.setLoading(false);
            }

        }
    }

    private void saveCode(String src){
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A millisecond timestamp names the file, so saves made at different moments never
                // share a name.
                String fileName = System.currentTimeMillis() + ".png";
                File imageFile = new File(Function.createMyPath(), fileName);
                FileOutputStream out;
                try {
                    // The stream is closed only when compress returns normally; any exception
                    // takes the toast and return path instead.
                    out = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BrowseViewActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("tag", "onBitmapLoaded: imageFile:" + imageFile);
                Toast toast = Toast.makeText(BrowseViewActivity.this, "成功保存:\n打开微信扫一扫,从相册选取二维码!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // The broadcast and the scanFile call below both ask the media scanner to index
                // the new file so it shows up in the gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(imageFile));
                sendBroadcast(intent);

                MediaScannerConnection.scanFile(BrowseViewActivity.this,
                        new String[]{imageFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.d("tag", "onScanCompleted: file:" + path + " ; uri" + uri );
                            }
                        });

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Stored before loading starts so the target stays reachable while Picasso works.
        saveTarget = target;
        if(src.startsWith("http")) {
            Picasso.with(this)
                    .load(src)
                    .into(target);
        }else {
            Picasso.with(this)
                    .load("https://www.site.example/" + src)
                    .into(target);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 101 matches the request code passed to requestPermissions in onClick; an empty result
        // array is ignored.
        if(requestCode == 101 && grantResults.length > 0){
            // A denial, or an unexpected first permission, gives the same toast whether or not a
            // rationale should be shown.
            if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                    }
                }


            } else {
                // Once granted, the save resumes with the ad image path, just as a direct click
                // would.
                saveCode(browseData.getPic());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.goBack:
                finish();
                break;

            case R.id.savePic:
                // Runtime permission checks exist only from Android M on; earlier versions save at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                        saveCode(browseData.getPic());
                    }else {
                        //请求授权
                        this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
                    }
                }else{
                    saveCode(browseData.getPic());
                }

                break;

            case R.id.title:
                // Only reachable when onCreate made the title clickable, which needs a non-empty
                // URL.
                Uri uri = Uri.parse(browseData.getUrl());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                break;

        }
    }

    //广告浏览
    private void AdsCheckTask(String aid) {

        // Falls back to uid "0" when no profile is loaded, so the request still goes out and the
        // server may answer with "login".
        MyApplication application = (MyApplication) getApplication();
        UserProfileData userProfileData = application.getUserProfileData();
        String uid  = "0";
        if(userProfileData != null)
            uid = userProfileData.getVariables().getMember_uid();
        // The sign is the MD5 of the uid, the aid, a "0" and a fixed suffix joined in that order;
        // with no profile the input begins with "0" followed by the aid.
        String code = aid + "0YOUR_SIGN_SALT";
        code = Function.getMd5(uid + code);

        Request req = new Request.Builder()
                .url("https://api.site.example/plugin.php?id=yz_browse:index&ac=click&do=check&mobile=2&aid=" + aid + "&sign=" + code)
                .build()
                ;

        HTTP.onRequest(req, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(BrowseViewActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                MessageEntity data = JSON.parseObject(result, MessageEntity.class);

                if(data != null){
                    // "login" hands off to the login flow and shows no toast; every other message
                    // value ends with the server's message shown centred.
                    if(data.getMessageval().equals("login")){
                        Function.login(BrowseViewActivity.this);
                    }else{
                        if(data.getMessageval().equals("success")){
                            titleName.setText("浏览完成，奖励已发放！");

                            //成功返回
                            Intent intent = new Intent(BrowseViewActivity.this, BrowseActivity.class);
                            intent.putExtra("result", "success");
                            setResult(RESULT_OK, intent);


                        } else if(data.getMessageval().equals("free")){
                            titleName.setText("该任务已浏览");
                        }

                        Toast toast = Toast.makeText(BrowseViewActivity.this, data.getMessagestr(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }
                }
            }
        });
    }


    @Override
    public void finish() {
        // Cancelling here stops the countdown as soon as the user leaves, so the check request is
        // not sent for an ad that was not watched in full.
        super.finish();
        if(mTimer != null){
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mTimer != null){
            mTimer.cancel();
        }
        // Drops any tick messages still queued so none reach a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive; a
     * collected activity makes each message a no-op.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BrowseViewActivity> mActivity;

        public MyHandler(BrowseViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowseViewActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.titleName.setText("商家广告: 浏览 " + msg.arg1 + " S");
                        // At zero the timer is stopped before the check so no further ticks
                        // follow; msg.obj carries the aid given to the task.
                        if (msg.arg1 == 0) {
                            activity.mTimer.cancel();
                            activity.AdsCheckTask(msg.obj.toString());
                        }

                        break;
                }
            }
        }
    }

    /**
     * Runs on the Timer's background thread and only posts messages; it is an inner class so it
     * can reach mHandler.
     */
    public class AdsTimerTask extends TimerTask {

        private String strAid;
        private int limitSec;
        public AdsTimerTask(int limit, String aid){
            this.limitSec = limit;
            this.strAid = aid;
        }

        @Override
        public void run() {
            Log.d("tag", "run: limitSec" + limitSec);
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = limitSec;
            message.obj = strAid;
            mHandler.sendMessage(message);
            // The count is decreased after sending, so the first message carries the full limit
            // (8) and the last one carries 0.
            limitSec--;
        }
    }
}
