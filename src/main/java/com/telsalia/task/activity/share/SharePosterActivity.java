/*
 * Builds four shareable invitation posters from bundled drawables and shows them in a ViewPager.
 * Each poster carries a QR code of the intent's shareUrl extra and a watermark with the user's
 * zero-padded invite code. A page listener keeps currentPosition in step with the pager, so the
 * save button writes the poster on screen. The copy button puts the raw uid on the clipboard. On
 * API 23 and later, saving first needs the storage permission, and the permission callback only
 * reports a denial, so a save after granting needs another tap.
 */
package com.telsalia.task.activity.share;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
     * Posters in pager order. The same list object is handed to SimpleAdapter, which reads it by
     * page index, and the save action indexes it with currentPosition.
     */
    private List<Bitmap> posterBitmaps = new ArrayList<>();
    private SimpleAdapter simpleAdapter;
    /**
     * Index of the selected page. It starts at 0, which is the page the pager shows first.
     */
    private int currentPosition;
    /**
     * Fallback uid used when no user profile is loaded; getFormatUid turns it into 000000 for
     * display and the watermarks.
     */
    private String uid = "0";

    /**
     * Lays out the toolbar, wires the pager listener and builds posters only when a shareUrl extra
     * is present, then hooks up the copy and save buttons. Without the extra the pager gets no
     * adapter and posterBitmaps stays empty, so save does nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_poster);
        Function.setStatusBarColor(this, "FULLSCREEN");

        LinearLayout mToolBar = findViewById(R.id.mToolBar);
        // An alpha of 00 makes the toolbar fully transparent over the full-screen poster
        // background.
        mToolBar.setBackgroundColor(Color.parseColor("#00ffffff"));
        TextView titleName = findViewById(R.id.titleName);
        ImageView goBack = findViewById(R.id.goBack);
        titleName.setText("二维码海报");
        goBack.setOnClickListener(this);
        final TextView inviteCode = findViewById(R.id.inviteCode);
        final ViewPager posterPager = findViewById(R.id.posterPager);
        posterPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recorded so savePictureAction picks the poster the user is looking at.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        String shareUrl = getIntent().getStringExtra("shareUrl");
        if (shareUrl != null && simpleAdapter == null) {
            // Two QR sizes are made from the same URL: the 80 dp one goes on posters 2 to 4 and
            // the 60 dp one on poster 1. Sizes pass through dpToPx, so they scale with screen
            // density.
            Bitmap qrCodeBitmap = QRCode.createQRCodeBitmap(shareUrl, Function.dpToPx(this, 80), Function.dpToPx(this, 80));
            Bitmap qrCodeBitmap2 = QRCode.createQRCodeBitmap(shareUrl, Function.dpToPx(this, 60), Function.dpToPx(this, 60));
            Drawable drawablePoster1 = getResources().getDrawable(R.drawable.share_poster1);
            // The cast requires the poster resources to decode as BitmapDrawable; any other
            // drawable type throws ClassCastException here.
            Bitmap poster1 = ((BitmapDrawable) drawablePoster1).getBitmap();
            Drawable drawablePoster2 = getResources().getDrawable(R.drawable.share_poster2);
            Bitmap poster2 = ((BitmapDrawable) drawablePoster2).getBitmap();
            Drawable drawablePoster3 = getResources().getDrawable(R.drawable.share_poster3);
            Bitmap poster3 = ((BitmapDrawable) drawablePoster3).getBitmap();
            Drawable drawablePoster4 = getResources().getDrawable(R.drawable.share_poster4);
            Bitmap poster4 = ((BitmapDrawable) drawablePoster4).getBitmap();
            // Each poster has its own QR offset, given in dp and converted to pixels before
            // merging.
            Bitmap servingBitmap1 = QRCode.mergeBitmap(poster1, qrCodeBitmap2, Function.dpToPx(this, 49), Function.dpToPx(this, 62));
            Bitmap servingBitmap2 = QRCode.mergeBitmap(poster2, qrCodeBitmap, Function.dpToPx(this, 60), Function.dpToPx(this, 240));
            Bitmap servingBitmap3 = QRCode.mergeBitmap(poster3, qrCodeBitmap, Function.dpToPx(this, 115), Function.dpToPx(this, 222));
            Bitmap servingBitmap4 = QRCode.mergeBitmap(poster4, qrCodeBitmap, Function.dpToPx(this, 13), Function.dpToPx(this, 321));

            // Replaces the "0" fallback with the signed-in member's uid when the application holds
            // a profile.
            UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
            if (userProfile != null) {
                uid = userProfile.getVariables().getMember_uid();
            }
            // The same padded code is shown in the text view and drawn into every watermark below.
            inviteCode.setText(getFormatUid(uid));
            Bitmap waterMarkBitmap1 = PictureUtil.createWatermark("1", servingBitmap1, "邀请码:" + getFormatUid(uid),
                    Function.dpToPx(this, 12), Function.dpToPx(this, 37), Function.dpToPx(this, 135));
            Bitmap waterMarkBitmap2 = PictureUtil.createWatermark("2", servingBitmap2, "邀请码:" + getFormatUid(uid),
                    Function.dpToPx(this, 14), Function.dpToPx(this, 44), Function.dpToPx(this, 201));
            Bitmap waterMarkBitmap3 = PictureUtil.createWatermark("1", servingBitmap3, "邀请码:" + getFormatUid(uid),
                    Function.dpToPx(this, 14), Function.dpToPx(this, 95), Function.dpToPx(this, 330));
            Bitmap waterMarkBitmap4 = PictureUtil.createWatermark("2", servingBitmap4, "邀请码:" + getFormatUid(uid),
                    Function.dpToPx(this, 15), Function.dpToPx(this, 105), Function.dpToPx(this, 345));

            // Pages are ordered 3, 4, 1, 2, so poster 3 is shown first and is index 0 for saving.
            posterBitmaps.add(waterMarkBitmap3);
            posterBitmaps.add(waterMarkBitmap4);
            posterBitmaps.add(waterMarkBitmap1);
            posterBitmaps.add(waterMarkBitmap2);

            // The "SharePoster" key makes SimpleAdapter size itself by this list and draw each
            // bitmap with rounded corners.
            simpleAdapter = new SimpleAdapter(this, "SharePoster", posterBitmaps);
            posterPager.setAdapter(simpleAdapter);
            posterPager.setPageTransformer(true, new RotationPageTransformer(5, 0.95f));
            // With four pages, a limit of 2 keeps up to two pages on each side of the current one
            // alive, so the selected page's neighbours are not destroyed and rebuilt while
            // swiping.
            posterPager.setOffscreenPageLimit(2);
        }

        TextView btnCopy = findViewById(R.id.btnCopy);
        TextView btnSave = findViewById(R.id.btnSave);
        btnCopy.setOnClickListener(this);
        btnSave.setOnClickListener(this);

    }

    /**
     * Left-pads a numeric uid with zeros to six digits. For example, "42" is below 100, so it
     * becomes "0000" + 42 = "000042". Values of 100000 or more come back in plain decimal form,
     * and a non-numeric uid makes Integer.valueOf throw NumberFormatException.
     */
    private String getFormatUid(String uid) {
        int number = Integer.valueOf(uid);
        if (number < 10) {
            uid = "00000" + number;
        } else if (number < 100) {
            uid = "0000" + number;
        } else if (number < 1000) {
            uid = "000" + number;
        } else if (number < 10000) {
            uid = "00" + number;
        } else if (number < 100000) {
            uid = "0" + number;
        } else {
            uid = String.valueOf(number);
        }
        return uid;
    }

    /**
     * Saves the currently shown poster. On API 23 and later without storage permission, it only
     * requests the permission with request code 101 and returns, leaving the save for a later tap.
     */
    public void savePictureAction() {
        // Nothing to save when no shareUrl extra was supplied.
        if (posterBitmaps.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                PictureUtil.savePicture(SharePosterActivity.this, posterBitmaps.get(currentPosition),
                        "成功保存：打开微信，从相册选取！");
            }
        } else {
            PictureUtil.savePicture(SharePosterActivity.this, posterBitmaps.get(currentPosition),
                    "成功保存：打开微信，从相册选取！");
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
                // The clip holds the unpadded uid, not the six-digit form shown on screen.
                ClipData clipData = ClipData.newPlainText("tag", Html.fromHtml(uid));
                cmb.setPrimaryClip(clipData);
                Toast.makeText(this, "复制成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnSave:
                savePictureAction();
                break;
        }
    }

    /**
     * Only the first entry of the result is examined. If it is not a granted storage permission, a
     * toast is shown on API 23 and later; no save happens here in either case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
