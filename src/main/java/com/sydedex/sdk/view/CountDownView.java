package com.sydedex.sdk.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时（跳过）视图：显示剩余秒数，开始和结束时回调
 */
public class CountDownView extends TextView {
    private static final int SECONDS = 5;
    private CountDownTimerListener listener;
    private CountDownTimer timer;

    public interface CountDownTimerListener {
        void onStartCount();

        void onFinishCount();
    }

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        if (listener != null) {
            listener.onStartCount();
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText("跳过 " + (millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                setText("跳过");
                if (listener != null) {
                    listener.onFinishCount();
                }
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
