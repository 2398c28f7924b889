/*
 * Builds two dialogs: a non-cancelable loading dialog with an animated image and a caption, and a
 * two-button confirm dialog whose positive button opens the system app-details settings screen.
 * Both are returned unshown, so the caller decides when to call show().
 */
package com.sydedex.sdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydedex.sdk.R;

public class DialogHelper {
    public static Dialog createLoadingDialog(Context context, String title) {
        View v = LayoutInflater.from(context).inflate(R.layout.hippo_video_loading_progress, null);// 得到加载view
        // The image and text views are looked up from the inflated view, while this
        // progress_indicator layout is what setContentView receives below.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.progress_indicator);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.pro_txt);// 提示文字

        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
                R.anim.progress_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        tipTextView.setText(title);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.AppCompatAlertDialogStyle);// 创建自定义样式dialog
        // With setCancelable(false), neither the back key nor a touch outside closes the dialog,
        // so the caller must dismiss it.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }

    /**
     * The dialog is hosted by context. settingsContext is used only when the positive button is
     * pressed, to read the package name and start the settings activity.
     */
    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String positiveText, String negativeText, final Context settingsContext) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAppSettings(settingsContext);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button only closes the dialog.
                        dialog.dismiss();
                    }
                })
                .create();

        return dialog;
    }

    private static void openAppSettings(final Context settingsContext) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI built from SdkUtils.getPackageName tells the settings screen which
        // app's details to show.
        Uri uri = Uri.fromParts("package", SdkUtils.getPackageName(settingsContext), null);
        intent.setData(uri);
        settingsContext.startActivity(intent);
    }

}
