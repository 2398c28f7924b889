/*
 * Runs the 2048 game screen: it wires the back button, a new-game button that calls
 * GameView.startGame, the score labels and a vibrator. The constructor puts the instance in a
 * static field, so getGameActivity returns the most recently built instance. Game code reports
 * points through addScore, which adds to the running score, refreshes the label, and writes back
 * the larger of the running score and the stored best. Because of that the stored best can only
 * rise. The vibrator is fetched in onCreate and cancelled in onStop.
 */
package com.telsalia.task.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.base.AnimLayer;
import com.telsalia.task.view.GameView;

public class GameNumberActivity extends AppCompatActivity {

    /**
     * Key for the best score; getPreferences uses a file private to this activity, so the value is
     * not shared with other activities.
     */
    public static final String SP_KEY_BEST_SCORE = "bestScore";

    /**
     * Null until the first constructor call, so getGameActivity returns null before any instance
     * exists.
     */
    private static GameNumberActivity mGame = null;

    private GameView gameView;

    private Button btnNewGame;

    private Vibrator vibrator;

    private TextView tvScore, tvBestScore;

    /**
     * Points in the current game; clearScore sets it to zero and addScore increases it.
     */
    private int score = 0;

    private LinearLayout root = null;
    private AnimLayer animLayer = null;

    // 震动节奏
    long[] pattern = {0, 0};

    public GameNumberActivity() {
        mGame = this;
    }

    public static GameNumberActivity getGameActivity() {
        return mGame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_number);

        ((TextView) findViewById(R.id.titleName)).setText("余赚 - 2048");
        ((ImageView) findViewById(R.id.goBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        root = (LinearLayout) findViewById(R.id.container);
        root.setBackgroundColor(0xfffaf8ef);

        tvScore = (TextView) findViewById(R.id.tvScore);
        tvBestScore = (TextView) findViewById(R.id.tvBestScore);
        gameView = (GameView) findViewById(R.id.gameView);
        btnNewGame = (Button) findViewById(R.id.btnNewGame);

        btnNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameView.startGame();
            }
        });

        animLayer = (AnimLayer) this.findViewById(R.id.animLayer);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void clearScore() {
        score = 0;
        showScore();
    }

    public void showScore() {
        tvScore.setText(String.valueOf(score));
    }

    public void showBestScore(int bestScore) {
        tvBestScore.setText(String.valueOf(bestScore));
    }

    /**
     * Example: running score 40, stored best 100, add 8 gives score 48 and best stays 100 (still
     * rewritten); at a running score of 120 the best becomes 120.
     */
    public void addScore(int score) {
        this.score += score;
        showScore();
        int bestScore = Math.max(this.score, getBestScore());
        saveBestScore(bestScore);
        showBestScore(bestScore);
    }

    public void saveBestScore(int bestScore) {
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt(SP_KEY_BEST_SCORE, bestScore);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public int getBestScore() {
        return getPreferences(MODE_PRIVATE).getInt(SP_KEY_BEST_SCORE, 0);
    }

    public AnimLayer getAnimLayer() {
        return animLayer;
    }

    public void startVibrator() {
        // A repeat index of -1 plays the pattern once without looping.
        vibrator.vibrate(pattern, -1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any vibration still in progress once the screen is no longer visible.
        vibrator.cancel();
    }
}
