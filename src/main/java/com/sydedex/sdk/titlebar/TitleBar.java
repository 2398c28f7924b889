package com.sydedex.sdk.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydedex.sdk.util.ConfigPreferences;

import java.io.IOException;
import java.io.InputStream;

/**
 * Title bar built in code, with a back arrow from assets on the left, a centered title, and a
 * background color read from config.
 */
public class TitleBar extends RelativeLayout {

    private TextView titleView;

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A missing or empty TitleBarColor falls back to #FFDC04. A non-empty value that is not a
        // valid color makes Color.parseColor throw, so construction fails.
        String customTitleBarColor = ConfigPreferences.getString("TitleBarColor", "");
        if (TextUtils.isEmpty(customTitleBarColor)) {
            customTitleBarColor = "#FFDC04";
        }
        setBackgroundColor(Color.parseColor(customTitleBarColor));

        // 返回按钮
        // 读取assets下的图片
        InputStream stream = openAssetStream(context, "arrow_left.png");
        // If the asset cannot be opened, the stream is null, createFromStream returns null, and
        // the image stays unset.
        Drawable drawable = PictureDrawable.createFromStream(stream, "arrow_left");
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The button is a 22dp square with 10dp margins. At density 2.0 that is 44px with 20px
        // margins.
        int backBtnSize = dp(context, 22);
        RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(backBtnSize, backBtnSize);

        backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtnParams.topMargin = dp(context, 10);
        backBtnParams.bottomMargin = dp(context, 10);
        backBtnParams.leftMargin = dp(context, 10);
        backBtnParams.rightMargin = dp(context, 10);

        ImageView backBtn = new ImageView(context);
        if (drawable != null) {
            backBtn.setImageDrawable(drawable);
        }

        backBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);

        backBtn.setLayoutParams(backBtnParams);
        addView(backBtn);
        // Closes only when the context is an Activity; otherwise a click does nothing.
        backBtn.setOnClickListener(new BackClickListener(context));

        // 标题
        titleView = new TextView(context);
        // Placeholder shown until setTitleText is called.
        titleView.setText("标题");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.parseColor("#ffffff"));
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewParams.topMargin = dp(context, 10);
        titleViewParams.bottomMargin = dp(context, 10);
        titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleViewParams);
        addView(titleView);
    }

    /**
     * Returns null when the asset cannot be opened, so callers must handle null.
     */
    public InputStream openAssetStream(Context context, String filePath) {
        try {
            return context.getResources().getAssets().open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rounds to the nearest pixel. 22dp at density 2.75 is 60.5, and adding 0.5 gives 61.
     */
    public static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A null title is ignored.
     */
    public void setTitleText(String title) {
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
    }

    class BackClickListener implements OnClickListener {
        final Context activityContext;

        BackClickListener(Context context) {
            this.activityContext = context;
        }

        @Override
        public void onClick(View view) {
            if (activityContext instanceof Activity) {
                ((Activity) activityContext).finish();
            }
        }
    }
}
