/*
 * Dialog with no title bar that shows a view supplied before its first show, and that skips
 * default key handling when it is not cancelable.
 */
package com.sydedex.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.sydedex.sdk.R;

public class ModalDialog extends Dialog {
    private View contentView = null;
    boolean cancelable;

    public ModalDialog(Context context, boolean cancelable) {
        // The context must be an Activity. resolveActivity climbs from child activities to the top
        // parent so the dialog attaches there.
        super(resolveActivity(context));
        this.cancelable = cancelable;
        getWindow().setBackgroundDrawableResource(R.color.white);
    }

    private static Context resolveActivity(Context context) {
        Activity activity = (Activity)context;
        if (activity.isChild())
            return resolveActivity(activity.getParent());
        return activity;
    }

    public void setCustomView(View view) {
        this.contentView = view;
    }

    /**
     * onCreate reads contentView, so setCustomView must come before the first show. The window
     * feature is requested before setContentView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.contentView != null){
            setContentView(this.contentView);
        }
    }

    /**
     * When not cancelable, keys that reach the dialog get no default handling, so Back is not
     * tracked and does not close it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.cancelable)
            return super.onKeyDown(keyCode, event);
        return false;
    }
}
