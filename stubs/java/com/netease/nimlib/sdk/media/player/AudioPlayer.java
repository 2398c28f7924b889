// Stand-in for the NetEase IM SDK's voice message player: hands the file to Android's MediaPlayer.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioPlayer {
    private final String filePath;
    private final OnPlayListener listener;
    private MediaPlayer player;

    public AudioPlayer(Context context, String filePath, OnPlayListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public void start(int audioStreamType) {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared();
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                listener.onCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                listener.onError("MediaPlayer error " + what);
                return true;
            }
        });
        try {
            player.setAudioStreamType(audioStreamType);
            player.setDataSource(filePath);
            player.prepareAsync();
        } catch (Exception e) {
            player.release();
            listener.onError(e.toString());
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
            listener.onInterrupt();
        }
    }
}
