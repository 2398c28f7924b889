/*
 * Shows one tile of a numbered board game as a FrameLayout holding a static background view and a
 * TextView drawn over it at the same 14-pixel inset. The constructor ends with setNum(0). setNum
 * is the one place that changes the stored value, text and style together, and getNum, equals and
 * clone read the stored number.
 */
package com.telsalia.task.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telsalia.task.R;

public class Card extends FrameLayout {

    private int num = 0;
    private View background;
    private TextView label;

    public Card(Context context) {
        super(context);

        background = new View(getContext());
        // The margins are in pixels, not dp, so the inset's physical size
        // changes with screen density.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(14, 14   , 0, 0);
        background.setBackgroundResource(R.drawable.background_game_card);
        addView(background, lp);

        label = new TextView(getContext());
        label.setTextSize(28);
        label.setGravity(Gravity.CENTER);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(14   , 14   , 0, 0);
        addView(label, lp);

        // Applies the zero style, so a new card is blank with grey size-28 text.
        setNum(0);
    }

    public int getNum() {
        return num;
    }

    /**
     * Zero or less shows empty text. Each power of two from 2 to 2048 gets its own drawable, with
     * grey text up to 16 and white from 32, at size 28, then 24 from 128 and 20 from 1024.
     */
    public void setNum(int num) {
        this.num = num;
        if (num <= 0)
            label.setText("");
        else
            label.setText(""+num);
        switch (num) {
            case 0:
                label.setBackgroundResource(R.drawable.background_game_card_0);
                label.setTextColor(0xff697d91);
                label.setTextSize(28);
                break;
            case 2:
                label.setBackgroundResource(R.drawable.background_game_card_2);
                label.setTextColor(0xff697d91);
                label.setTextSize(28);
                break;
            case 4:
                label.setBackgroundResource(R.drawable.background_game_card_4);
                label.setTextColor(0xff697d91);
                label.setTextSize(28);
                break;
            case 8:
                label.setBackgroundResource(R.drawable.background_game_card_8);
                label.setTextColor(0xff697d91);
                label.setTextSize(28);
                break;
            case 16:
                label.setBackgroundResource(R.drawable.background_game_card_16);
                label.setTextColor(0xff697d91);
                label.setTextSize(28);
                break;
            case 32:
                label.setBackgroundResource(R.drawable.background_game_card_32);
                label.setTextColor(0xffffffff);
                label.setTextSize(28);
                break;
            case 64:
                label.setBackgroundResource(R.drawable.background_game_card_64);
                label.setTextColor(0xffffffff);
                label.setTextSize(28);
                break;
            case 128:
                label.setBackgroundResource(R.drawable.background_game_card_128);
                label.setTextColor(0xffffffff);
                label.setTextSize(24);
                break;
            case 256:
                label.setBackgroundResource(R.drawable.background_game_card_256);
                label.setTextColor(0xffffffff);
                label.setTextSize(24);
                break;
            case 512:
                label.setBackgroundResource(R.drawable.background_game_card_512);
                label.setTextColor(0xffffffff);
                label.setTextSize(24);
                break;
            case 1024:
                label.setBackgroundResource(R.drawable.background_game_card_1024);
                label.setTextColor(0xffffffff);
                label.setTextSize(20);
                break;
            case 2048:
                label.setBackgroundResource(R.drawable.background_game_card_2048);
                label.setTextColor(0xffffffff);
                label.setTextSize(20);
                break;
            // Only the drawable changes here, so color and size carry over: 4096 after 2048 keeps
            // white size-20 text, and a negative value shows blank text with this drawable.
            default:
                label.setBackgroundResource(R.drawable.background_game_card_default);
                break;
        }
    }

    /**
     * Compares only the numbers; as an overload taking a Card, it is not reached through an Object
     * reference, where Object.equals still applies.
     */
    public boolean equals(Card card) {
        return getNum() == card.getNum();
    }

    /**
     * Builds a fresh Card in the same context, so the copy has its own child views, styled through
     * setNum.
     */
    @Override
    protected Card clone() {
        Card card = new Card(getContext());
        card.setNum(getNum());
        return card;
    }

    /**
     * Styling set through the returned label is overwritten by the next setNum for any of the
     * listed values.
     */
    public TextView getLabel() {
        return label;
    }

}
