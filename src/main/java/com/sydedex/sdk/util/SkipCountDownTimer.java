package com.sydedex.sdk.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.sydedex.sdk.callback.AdEventDispatcher;

/**
 * 跳转倒计时
 *
 */
public class SkipCountDownTimer extends CountDownTimer {
    private View view;

    /*    @param millisInFuture
     *            The number of millis in the future from the call to #start()
     *            until the countdown is done and #onFinish() is called.
     * @param countDownInterval
     *            The interval along the way to receive #onTick(long) callbacks.*/
    public SkipCountDownTimer(long millisInFuture, long
            countDownInterval, View v) {
        super(millisInFuture, countDownInterval);
        this.view = v;
    }

    @Override
    public void onFinish() {
        ((TextView) view).setText("跳过");
        if (((TextView) view).getText().equals("跳过")) {
            AdEventDispatcher.getInstance().dispatchSuccess(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        ((TextView) view).setText(millisUntilFinished / 1000 + "s");
    }
}
