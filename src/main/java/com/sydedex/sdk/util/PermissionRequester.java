package com.sydedex.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.sdk.dialog.PermissionDialog;
import com.sydedex.sdk.view.HippoTipActivity;

/**
 * Walks the user through granting usage-access permission through a confirm dialog and the system
 * settings screen.
 */
public class PermissionRequester {

    public static final String LOG_TAG = "SDKLOG";

    private Activity activity;
    private PermissionDialog confirmDialog;
    private String promptMessage = "请先卸载本地应用再下载";

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void requestUsageAccess(final String appName, String permissionIcon) {

            // Runs only on Lollipop and later, when the settings screen exists and access is not
            // yet granted. Otherwise nothing is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    SdkUtils.hasUsageAccessSettings(activity) && !SdkUtils.hasUsageStatsPermission(activity)) {
                confirmDialog = new PermissionDialog(activity, null,
                        "请开启" + appName + "有权查看使用情况权限", new PermissionDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        // Rechecked on confirm, since the user may have granted access in the
                        // meantime.
                        if (SdkUtils.hasUsageAccessSettings(activity) && !SdkUtils.hasUsageStatsPermission(activity)) {
                            
                            // The tip activity is started second so it opens above the settings
                            // screen.
                            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                            Intent intent = new Intent(activity, HippoTipActivity.class);
                            intent.putExtra("name", appName);
                            activity.startActivity(intent);

                            // 1.2 秒后更新按钮文字
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    confirmDialog.setConfirmText("设置好了");
                                }
                            }, 1200);

                            // After the first confirm, the listener is swapped so the next confirm
                            // checks the result instead of reopening settings.
                            confirmDialog.setListener(new PermissionDialog.Listener() {
                                @Override
                                public void onConfirm() {
                                    if (!SdkUtils.hasUsageStatsPermission(activity)) {
                                        // 用户还没有勾选权限，再提示一次
                                        Toast toast = Toast.makeText(activity, "还没有设置好哦~", Toast.LENGTH_LONG);
                                        // Assumes the default toast view is a LinearLayout whose
                                        // first child is a TextView; otherwise the casts throw.
                                        LinearLayout toastView = (LinearLayout) toast.getView();
                                        TextView toastMessage = (TextView) toastView.getChildAt(0);
                                        toastMessage.setTextSize(20);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        confirmDialog.dismiss();
                                    }
                                    // The dialog is dismissed whether or not access was granted.
                                    confirmDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });

                confirmDialog.showPermissionTip(appName, permissionIcon);
            }
    }
}
