package com.telsalia.task.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import com.telsalia.task.activity.GameNumberActivity;
import com.telsalia.task.base.Card;
import com.telsalia.task.config.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * The 2048 board: Global.LINES x Global.LINES cards. A swipe slides the cards to that side, two equal
 * cards that meet become one of twice the number, and that number is added to the score.
 */
public class GameView extends GridLayout {

    private static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;

    private Card[][] cardsMap = new Card[Global.LINES][Global.LINES];
    private List<Point> emptyPoints = new ArrayList<>();

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(Global.LINES);
        setOnTouchListener(new View.OnTouchListener() {
            private float startX, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float offsetX = event.getX() - startX;
                    float offsetY = event.getY() - startY;
                    if (Math.abs(offsetX) > Math.abs(offsetY)) {
                        if (offsetX < -5) {
                            swipe(LEFT);
                        } else if (offsetX > 5) {
                            swipe(RIGHT);
                        }
                    } else if (offsetY < -5) {
                        swipe(UP);
                    } else if (offsetY > 5) {
                        swipe(DOWN);
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Global.CARD_WIDTH = (Math.min(w, h) - 10) / Global.LINES;
        removeAllViews();
        for (int y = 0; y < Global.LINES; y++) {
            for (int x = 0; x < Global.LINES; x++) {
                cardsMap[x][y] = new Card(getContext());
                addView(cardsMap[x][y], Global.CARD_WIDTH, Global.CARD_WIDTH);
            }
        }
        startGame();
    }

    public void startGame() {
        GameNumberActivity game = GameNumberActivity.getGameActivity();
        game.clearScore();
        game.showBestScore(game.getBestScore());
        for (int y = 0; y < Global.LINES; y++) {
            for (int x = 0; x < Global.LINES; x++) {
                cardsMap[x][y].setNum(0);
            }
        }
        addRandomNum();
        addRandomNum();
    }

    private void addRandomNum() {
        emptyPoints.clear();
        for (int y = 0; y < Global.LINES; y++) {
            for (int x = 0; x < Global.LINES; x++) {
                if (cardsMap[x][y].getNum() <= 0) {
                    emptyPoints.add(new Point(x, y));
                }
            }
        }
        if (emptyPoints.size() > 0) {
            Point p = emptyPoints.remove((int) (Math.random() * emptyPoints.size()));
            cardsMap[p.x][p.y].setNum(Math.random() > 0.1 ? 2 : 4);
            GameNumberActivity.getGameActivity().getAnimLayer().createScaleTo1(cardsMap[p.x][p.y]);
        }
    }

    /** The cell of line i, j steps away from the side the cards slide to. */
    private Point cell(int direction, int i, int j) {
        int step = direction == RIGHT || direction == DOWN ? Global.LINES - 1 - j : j;
        return direction == LEFT || direction == RIGHT ? new Point(step, i) : new Point(i, step);
    }

    private void swipe(int direction) {
        GameNumberActivity game = GameNumberActivity.getGameActivity();
        boolean moved = false;
        for (int i = 0; i < Global.LINES; i++) {
            for (int j = 0; j < Global.LINES; j++) {
                Point to = cell(direction, i, j);
                Card target = cardsMap[to.x][to.y];
                for (int k = j + 1; k < Global.LINES; k++) {
                    Point from = cell(direction, i, k);
                    Card source = cardsMap[from.x][from.y];
                    if (source.getNum() <= 0) {
                        continue;
                    }
                    if (target.getNum() <= 0) {
                        game.getAnimLayer().createMoveAnim(source, target, from.x, to.x, from.y, to.y);
                        target.setNum(source.getNum());
                        source.setNum(0);
                        // look again from this cell: the next card may merge with the one just moved
                        j--;
                        moved = true;
                    } else if (target.equals(source)) {
                        game.getAnimLayer().createMoveAnim(source, target, from.x, to.x, from.y, to.y);
                        target.setNum(target.getNum() * 2);
                        source.setNum(0);
                        game.addScore(target.getNum());
                        game.startVibrator();
                        moved = true;
                    }
                    break;
                }
            }
        }
        if (moved) {
            addRandomNum();
            checkComplete();
        }
    }

    private void checkComplete() {
        for (int y = 0; y < Global.LINES; y++) {
            for (int x = 0; x < Global.LINES; x++) {
                int num = cardsMap[x][y].getNum();
                if (num <= 0
                        || (x > 0 && num == cardsMap[x - 1][y].getNum())
                        || (y > 0 && num == cardsMap[x][y - 1].getNum())) {
                    return;
                }
            }
        }
        new AlertDialog.Builder(getContext()).setTitle("你好").setMessage("游戏结束")
                .setPositiveButton("重新开始", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startGame();
                    }
                }).show();
    }
}
