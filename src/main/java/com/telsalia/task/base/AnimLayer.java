package com.telsalia.task.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.telsalia.task.config.Global;

/**
 * The layer over the 2048 board where the cards slide and grow. Positions are in cells of
 * Global.CARD_WIDTH from Global.OFFSET_X and OFFSET_Y.
 */
public class AnimLayer extends FrameLayout {

    public AnimLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Slides a copy of from's card from cell (fromX, fromY) to (toX, toY); to shows its number after. */
    public void createMoveAnim(final Card from, final Card to, int fromX, int toX, int fromY, int toY) {
        final Card moving = from.clone();
        LayoutParams lp = new LayoutParams(Global.CARD_WIDTH, Global.CARD_WIDTH);
        lp.leftMargin = Global.OFFSET_X + fromX * Global.CARD_WIDTH;
        lp.topMargin = Global.OFFSET_Y + fromY * Global.CARD_WIDTH;
        addView(moving, lp);
        to.getLabel().setVisibility(View.INVISIBLE);
        TranslateAnimation move = new TranslateAnimation(0, Global.CARD_WIDTH * (toX - fromX),
                0, Global.CARD_WIDTH * (toY - fromY));
        move.setDuration(100);
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                to.getLabel().setVisibility(View.VISIBLE);
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(moving);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        moving.startAnimation(move);
    }

    /** Grows a new card from nothing to its size. */
    public void createScaleTo1(Card target) {
        ScaleAnimation grow = new ScaleAnimation(0.1f, 1, 0.1f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(100);
        target.startAnimation(grow);
    }
}
