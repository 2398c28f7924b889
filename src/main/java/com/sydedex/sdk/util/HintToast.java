/*
 * Shows a centered toast with yellow-highlighted text and keeps it on screen by showing a fresh
 * Toast every 3 seconds until a countdown ends. showText and showTextWithColor build the styled
 * text and a HideTimer; only when idle do they start that timer and call showToast. showToast
 * posts a ReshowTask that calls showToast again while idle is false. cancel is called directly or
 * from HideTimer.onFinish; it hides the toast, drops pending posts and sets idle back to true,
 * which ends the loop.
 */
package com.sydedex.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.sdk.R;

public class HintToast {
   private Toast toast;
   private Context context;
   private View toastView;
   private HideTimer timer;
   private TextView textView;

   private SpannableStringBuilder styledText;
   private Handler handler;
   private String message;
   /**
    * True means no reshow loop is running; the show methods start the loop only from this state,
    * and cancel restores it.
    */
   private boolean idle = true;

   public HintToast(Context context) {
      this.context = context;
      toast = new Toast(context);
      // Handler() binds to the current thread's Looper, so the constructor must run on a thread
      // that has one, normally the main thread, and every reshow runs there.
      handler = new Handler();
      initView();
   }

   private void initView() {
      LayoutInflater inflater = LayoutInflater.from(context);
      // Inflated once; each Toast built later in showToast reuses this view and textView.
      toastView = inflater.inflate(R.layout.toast_long, null);
      textView = (TextView) toastView.findViewById(R.id.tv_toast);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.setDuration(Toast.LENGTH_LONG);
      toast.setView(toastView);
   }

   /**
    * run calls showToast, which posts a new ReshowTask, so each task schedules the next one.
    */
   private class ReshowTask implements Runnable {
      private HintToast hintToast;

      public ReshowTask(HintToast hintToast) {
         this.hintToast = hintToast;
      }

      @Override
      public void run() {
         hintToast.showToast();
      }
   }

   /**
    * Each round builds a new Toast on the shared view, shows the latest styledText and schedules
    * itself again in 3000 ms.
    */
   private void showToast() {
      if (!idle) {
         toast = new Toast(context);
         toast.setDuration(Toast.LENGTH_LONG);
         toast.setView(toastView);
         toast.setGravity(Gravity.CENTER, 0, 0);
         textView.setText(styledText);
         toast.show();
         handler.postDelayed(new ReshowTask(HintToast.this), 3000);
      }
   }

   public void cancel() {
      if (toast != null) {
         toast.cancel();
      }

      // A null token removes every pending ReshowTask on this handler; together with idle = true
      // this stops the loop.
      handler.removeCallbacksAndMessages(null);
      if (timer != null) {
         timer.cancel();
      }

      idle = true;
   }

   /**
    * Highlights the first "[" through the first "]" inclusive, and the character before the first
    * "分钟" plus those two characters. Example: "还有5分钟了" has length 6 and minute = 3, so span 2..5
    * covers "5分钟". When the message ends with "分钟", minute equals length - 2 and the span ends at
    * the end of the message.
    */
   public void showText(int duration, String message) {
      this.message = message;
      styledText = new SpannableStringBuilder(message);
      ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.YELLOW);
      ForegroundColorSpan foregroundSpan2 = new ForegroundColorSpan(Color.YELLOW);
      int startIndex = message.indexOf("[");
      int endIndex = message.indexOf("]");
      int minute = message.indexOf("分钟");
      if (startIndex >= 0 && endIndex > startIndex && endIndex < message.length()) {
         styledText.setSpan(foregroundSpan, startIndex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      }

      if (minute - 1 >= 0 && minute <= message.length() - 2) {
         styledText.setSpan(foregroundSpan2, minute - 1, minute + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      }

      textView.setText(styledText);
      // A new HideTimer is made on each call but started only when idle; during a running loop the
      // new text shows on the next round, and the running countdown keeps its duration.
      timer = new HintToast.HideTimer((long) duration, 1000L);
      if (idle) {
         timer.start();
         idle = false;
         showToast();
      }

   }

   /**
    * Highlights exceptionStr.length() characters from the first "["; e.g. "x[ab]" with "[ab]"
    * spans 1..5. index plus that length must not exceed the message length, or setSpan throws
    * IndexOutOfBoundsException.
    */
   public void showTextWithColor(int duration, String message, String exceptionStr) {
      this.message = message;
      styledText = new SpannableStringBuilder(message);
      ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.YELLOW);
      int index = message.indexOf("[");
      if (index >= 0) {
         styledText.setSpan(foregroundSpan, index, exceptionStr.length() + index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      }

      textView.setText(styledText);
      timer = new HintToast.HideTimer((long) duration, 1000L);
      if (idle) {
         timer.start();
         idle = false;
         showToast();
      }

   }

   /**
    * duration is in milliseconds; onTick does nothing, so only onFinish matters, and it ends the
    * toast loop through cancel.
    */
   class HideTimer extends CountDownTimer {
      public HideTimer(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      @Override
      public void onFinish() {
         HintToast.this.cancel();
      }

      @Override
      public void onTick(long millisUntilFinished) {
      }
   }
}
