/*
 * Tip dialog asking the user to turn on a permission, with a title, a description, an optional app
 * icon and one confirm action. The constructor builds the dialog once, and showPermissionTip fills
 * in the text and shows it. The confirm click goes to the Listener when one exists, and otherwise
 * just closes the dialog.
 */
package com.sydedex.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydedex.sdk.R;
import com.sydedex.sdk.util.SdkUtils;

public class PermissionDialog {

    /**
     * Static and separate from the other dialogs' timestamps, so it is shared only by
     * PermissionDialog instances.
     */
    private static long lastClickTime = 0L;
    private Activity activity;
    private Dialog dialog;
    private View view;
    private TextView titleText;
    private TextView describeText;
    private TextView confirmText;
    private ImageView iconView;
    private TextView subText;
    private String title;
    private String describe;

    private Listener listener;

    public PermissionDialog(Activity activity, String title, String describe, Listener listener) {
        this.activity = activity;
        this.title = title;
        this.describe = describe;
        this.listener = listener;

        initView();
    }


    /**
     * 判断是否重复点击
     */
    public static synchronized boolean isRepeatClick() {
        boolean isConflict = false;
        long cur = System.currentTimeMillis();
        // Same 800 ms window as DownloadDialog: only accepted calls advance lastClickTime.
        if (cur - lastClickTime < 800) {
            isConflict = true;
        } else {
            lastClickTime = cur;
        }
        return isConflict;
    }

    /**
     * 初始化View
     */
    private void initView() {
        // A null or finishing activity leaves dialog and the views null, and showPermissionTip
        // then returns without showing.
        if (activity == null || activity.isFinishing() || dialog != null) {
            return;
        }
        dialog = new Dialog(activity, R.style.HippoTaskDialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.hippo_tip_dialog, null);

        titleText = (TextView) view.findViewById(R.id.tv_title);
        describeText = (TextView) view.findViewById(R.id.hp_tv_describe);
        confirmText = (TextView) view.findViewById(R.id.hp_tv_download);
        iconView = (ImageView) view.findViewById(R.id.hp_tec_iv_icon);

        if (title != null) {
            titleText.setText(title);
        }
        if (describe != null) {
            describeText.setText(describe);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The confirm click calls the listener when one is set, otherwise it closes the dialog.
        if (listener == null) {
            // Without a listener the button gets the plain acknowledgement label, but
            // showPermissionTip later replaces it with the enable label.
            setConfirmText("知道啦");
        }
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Null keeps the current label. confirmText is set only by a successful initView, so call this
     * only after one.
     */
    public void setConfirmText(String text) {
        if (text != null) {
            confirmText.setText(text);
        }
    }

    /**
     * 展示权限提示，可选显示应用图标
     */
    public void showPermissionTip(String permissionTip, String permissionIcon) {
        // A call within 800 ms of the last accepted call from any PermissionDialog is dropped.
        if (isRepeatClick()) {
            return;
        }
        if (dialog == null) {
            initView();
        }
        if (dialog == null) {
            return;
        }

        // A null or empty tip falls back to the default usage-access text.
        if (!TextUtils.isEmpty(permissionTip)) {
            describeText.setText(permissionTip);
        } else {
            describeText.setText("请开启有权查看使用情况权限");
        }
        setConfirmText("立即开启");
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }


        // permissionIcon only decides visibility; the image is always SdkUtils.getAppIcon for the
        // activity, whatever the string says.
        if (!TextUtils.isEmpty(permissionIcon)) {
            iconView.setImageBitmap(SdkUtils.getAppIcon(activity));
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The dialog object is kept, so a later showPermissionTip shows the same instance again.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public interface Listener {
        void onConfirm();
        void onCancel();
    }
}
