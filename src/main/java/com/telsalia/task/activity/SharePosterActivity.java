/*
 * Builds three invitation poster images, lets the user page through them, copy the invite uid, or
 * save the poster currently shown. onCreate draws QR codes for the shareUrl extra at two sizes and
 * merges them onto bundled drawables at dp offsets. It then stamps a zero-padded invite code onto
 * the first two posters. The pager listener keeps currentPosition in step with the visible page,
 * and savePictureAction saves the bitmap at that index, asking for write permission first on
 * Android 6 and later.
 */
package com.telsalia.task.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.task.R;
import com.telsalia.task.adapter.SimpleAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.base.PictureUtil;
import com.telsalia.task.base.QRCode;
import com.telsalia.task.base.RotationPageTransformer;
import com.telsalia.task.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

public class SharePosterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Finished posters in page order. The list stays empty when no shareUrl extra was given, and
     * saving then does nothing.
     */
    private List<Bitmap> posterBitmaps = new ArrayList<>();
    private SimpleAdapter simpleAdapter;
    private int currentPosition;
    /**
     * Stays "0" unless a user profile is available; used for both the on-screen code and copying.
     */
    private String uid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_poster);

        //设置状态栏透明
        Function.setStatusBarColor(this, "FULLSCREEN");
        ((LinearLayout) findViewById(R.id.mToolBar)).setBackgroundColor(Color.parseColor("#00ffffff"));

        TextView titleName = (TextView) findViewById(R.id.titleName);
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        titleName.setText("二维码海报");
        goBack.setOnClickListener(this);

        TextView inviteCode = (TextView) findViewById(R.id.inviteCode);
        ViewPager posterPager = (ViewPager) findViewById(R.id.posterPager);
        posterPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        String shareUrl = getIntent().getStringExtra("shareUrl");
        // Without a shareUrl extra, no posters are built, the pager gets no adapter and the invite
        // code view is not filled.
        if (shareUrl != null && simpleAdapter == null) {
            // Two QR sizes, 80dp and 70dp: the smaller goes on the first poster, the larger on the
            // other two.
            Bitmap lcode = QRCode.createQRCodeBitmap(shareUrl, Function.dpToPx(this, 80), Function.dpToPx(this, 80));
            Bitmap scode = QRCode.createQRCodeBitmap(shareUrl, Function.dpToPx(this, 70), Function.dpToPx(this, 70));

            Bitmap p1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.share_poster1)).getBitmap();
            Bitmap p2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.share_poster2)).getBitmap();
            Bitmap p3 = ((BitmapDrawable) getResources().getDrawable(R.drawable.welcome)).getBitmap();

            Bitmap p1mark = QRCode.mergeBitmap(p1, scode, Function.dpToPx(this, 44), Function.dpToPx(this, 57));
            Bitmap p2mark = QRCode.mergeBitmap(p2, lcode, Function.dpToPx(this, 60), Function.dpToPx(this, 240));
            Bitmap p3mark = QRCode.mergeBitmap(p3, lcode, Function.dpToPx(this, 50), Function.dpToPx(this, 225));

            UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfileData();
            if (userProfileData != null) {
                uid = userProfileData.getVariables().getMember_uid();
            }
            inviteCode.setText(getFormatUid(uid));

            // Only the first two posters get the invite code text; the third keeps just its QR
            // code.
            Bitmap p1water = PictureUtil.createWatermark("1", p1mark, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 12), Function.dpToPx(this, 37), Function.dpToPx(this, 135));
            Bitmap p2water = PictureUtil.createWatermark("2", p2mark, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 14), Function.dpToPx(this, 44), Function.dpToPx(this, 201));

            posterBitmaps.add(p1water);
            posterBitmaps.add(p2water);
            posterBitmaps.add(p3mark);

            simpleAdapter = new SimpleAdapter(SharePosterActivity.this, "SharePoster", posterBitmaps);
            posterPager.setAdapter(simpleAdapter);
            posterPager.setPageTransformer(true, new RotationPageTransformer(5, 0.95f));
            // With three pages, a limit of 2 keeps every page alive whichever one is shown.
            posterPager.setOffscreenPageLimit(2);
        }

        TextView btnCopy = (TextView) findViewById(R.id.btnCopy);
        TextView btnSave = (TextView) findViewById(R.id.btnSave);
        btnCopy.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * Left-pads the parsed uid with zeros to six digits. For example, "42" becomes "000042" and
     * "0" becomes "000000", while 1234567 is returned unchanged.
     */
    private String getFormatUid(String uid) {
        int u = Integer.valueOf(uid);
        String format;
        if (u < 10) {
            format = "00000" + u;
        } else if (u < 100) {
            format = "0000" + u;
        } else if (u < 1000) {
            format = "000" + u;
        } else if (u < 10000) {
            format = "00" + u;
        } else if (u < 100000) {
            format = "0" + u;
        } else {
            format = String.valueOf(u);
        }
        return format;
    }

    /**
     * When permission is missing, this only requests it with code 101. A later grant does not save
     * by itself, so the user taps save again.
     */
    public void savePictureAction() {
        if (posterBitmaps.isEmpty()) {
            return;
        }
        //仅安卓6以上需要写文件权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                PictureUtil.savePicture(this, posterBitmaps.get(currentPosition), "成功保存：打开微信，从相册选取！");
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        } else {
            PictureUtil.savePicture(this, posterBitmaps.get(currentPosition), "成功保存：打开微信，从相册选取！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.btnCopy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the raw uid, not the zero-padded form shown on screen.
                cmb.setPrimaryClip(ClipData.newPlainText("tag", Html.fromHtml(uid)));
                Toast.makeText(this, "复制成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnSave:
                savePictureAction();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            //仅安卓6以上需要写文件权限
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 用户选择了拒绝
                    Toast.makeText(SharePosterActivity.this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                } else {
                    // 已经拒绝，且点击了不再提示
                    Toast.makeText(SharePosterActivity.this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
