/*
 * Two-button dialog that reports a completed task with its coin reward, passing a download action
 * and a cancel action to a Listener. createDialog builds the dialog. Each button click closes it
 * and clears the field, so the next showReward builds a fresh one from the stored title and
 * description. Any cancel of the dialog, such as the cancel button or Back, reaches onCancel2
 * through the OnCancelListener. The download button calls onDownload and dismisses without that
 * callback.
 */
package com.sydedex.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydedex.sdk.R;

public class RewardDialog {

    /**
     * Static, so it is shared by every RewardDialog and kept apart from the other dialogs'
     * timestamps.
     */
    private static long lastClickTime = 0L;

    private Activity activity;
    private Dialog dialog;
    private View view;
    private TextView titleView;
    private TextView describeView;
    private TextView downloadView;
    private TextView cancelView;
    private ImageView iconView;
    private String title;
    private String describe;

    private Listener listener;

    public RewardDialog(Activity activity, String title, String describe, Listener listener) {
        this.activity = activity;
        this.title = title;
        this.describe = describe;
        this.listener = listener;

        createDialog();
    }

    /**
     * 判断是否重复点击
     */
    public static synchronized boolean isRepeatClick() {
        boolean isConflict = false;
        long cur = System.currentTimeMillis();
        // Same 800 ms window as the other dialogs: only accepted calls advance lastClickTime.
        if (cur - lastClickTime < 800) {
            isConflict = true;
        } else {
            lastClickTime = cur;
        }
        return isConflict;
    }

    private void createDialog() {
        // Builds only when no dialog exists. The button handlers clear the field, so this runs
        // again for the next reward.
        if (activity == null || activity.isFinishing() || dialog != null) {
            return;
        }

        dialog = new Dialog(activity, R.style.HippoTaskDialog);

        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.hippo_tip_dialog_ll, null);

        titleView = (TextView) view.findViewById(R.id.hp_tv_title);
        describeView = (TextView) view.findViewById(R.id.hp_tv_describe);
        downloadView = (TextView) view.findViewById(R.id.hp_tv_download);
        cancelView = (TextView) view.findViewById(R.id.hp_tv_cancel);
        iconView = (ImageView) view.findViewById(R.id.hp_iv_icon);

        if (title != null) {
            titleView.setText(title);
        }
        if (describe != null) {
            describeView.setText(describe);
        }

        // Set before any show, so every cancel path reports onCancel2, once per dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel2();
                }
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Without a listener the download button becomes an acknowledgement, and
        // setCancelText(null) hides the cancel button.
        if (listener == null) {
            setDownloadText("知道啦");
            setCancelText(null);
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() fires the OnCancelListener, which tells the listener.
                dialog.cancel();
                // Clearing the field makes showReward build a new dialog next time instead of
                // reusing this one.
                dialog = null;
            }
        });

        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownload();
                }
                // dismiss rather than cancel, so onCancel2 is not reported after onDownload.
                dialog.dismiss();
                dialog = null;
            }
        });
    }

    /**
     * The icon is hidden and the description is replaced on every call, so the constructor's
     * describe text only shows until here. Example: coins 30 puts 30 into the task-complete text.
     */
    public void showReward(int coins) {
        if (dialog == null) {
            createDialog();
        }
        // Still null when the activity is null or finishing.
        if (dialog == null) {
            return;
        }
        iconView.setVisibility(View.GONE);
        describeView.setText("任务完成，已获得" + coins + "金币奖励");
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setDownloadText(String text) {
        if (text != null) {
            downloadView.setText(text);
        }
    }

    /**
     * Null hides the cancel button, and any text shows it with that label.
     */
    public void setCancelText(String text) {
        if (text != null) {
            cancelView.setText(text);
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
    }

    public interface Listener {
        void onDownload();
        void onCancel2();
    }

}
