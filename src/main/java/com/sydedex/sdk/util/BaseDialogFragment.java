package com.sydedex.sdk.util;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base dialog whose content comes from getLayoutId(). It has no title and a transparent
 * background, and its size is applied in onStart.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private static final String TAG = "BaseDialogFragment";
    protected View contentView;

    /**
     * 获取布局ID
     *
     * @return 布局ID
     */
    protected abstract int getLayoutId();

    /**
     * ContentView 创建完成
     */
    public abstract void onContentViewCreated(View contentView);

    /**
     * Every subclass shares this tag unless it overrides the method.
     */
    public String getDialogTag() {
        return TAG;
    }

    /**
     * 视图初始化完成
     */
    protected void onViewReady() {

    }

    /**
     * 加载ContentView
     */
    private void inflateContentView() {
        // With a null parent, the XML root's layout params are dropped, so the size comes from
        // onStart instead.
        contentView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去除DialogFragment自带标题栏
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside());

        // 加载布局
        inflateContentView();
        // Order: content created, then onViewReady, both before the view is attached.
        onContentViewCreated(contentView);

        onViewReady();
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setGravity(getGravity());
        // Transparent, so the layout's own background shapes the dialog.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        lp.dimAmount = getDimAmount();
        lp.width = getDialogWidth();
        // Any non-positive height, including the default MATCH_PARENT, becomes WRAP_CONTENT. Only
        // an explicit pixel height is kept.
        lp.height = getDialogHeight() > 0 ? getDialogHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    private static final float DIM_AMOUNT = 0.2f;

    public float getDimAmount() {
        return DIM_AMOUNT;
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * 空实现，子类可覆盖
     */
    protected void onPreShow() {

    }

    /**
     * Unchecked cast: a mismatched type throws ClassCastException in the caller. This needs
     * contentView, which exists only after onCreateView.
     */
    public <T extends View> T findView(int viewId) {
        return (T) findChildView(viewId);
    }

    public View findChildView(int viewId) {
        return contentView.findViewById(viewId);
    }

    public void show2(FragmentManager manager) {
        show(manager, getDialogTag());
    }

    /**
     * Commits without throwing after the state is saved, so the dialog may not survive a restore.
     */
    public void showAllowingStateLoss(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, getDialogTag());
        ft.commitAllowingStateLoss();
    }
}
