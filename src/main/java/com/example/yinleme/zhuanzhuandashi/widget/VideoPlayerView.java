/*
 * Each setDataSource call throws away the previous IjkMediaPlayer and builds a new one, attaches
 * the SurfaceView, and starts asynchronous preparation. A prepared flag ties the methods together:
 * the prepared callback sets it, stop and release clear it, and start, pause, stop,
 * getCurrentPosition and getDuration do nothing or return 0 while it is false. The player's
 * display follows the surface through a SurfaceHolder callback that release removes again.
 * Listener callbacks check for null each time, so the listener can be set before or after the data
 * source.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import unnamed.PlayerListener;

/**
 * The video preview's player view: holds the SurfaceView it is given, plays one file through
 * IjkMediaPlayer and reports every player callback to the PlayerListener. Playback starts once the
 * file is prepared.
 */
public class VideoPlayerView extends FrameLayout {
    private IjkMediaPlayer player;
    private PlayerListener listener;
    /**
     * Set only by the prepared callback and cleared by stop and release; every control method
     * reads it before touching player, because player can be null or unprepared otherwise.
     */
    private boolean prepared;
    private SurfaceHolder surfaceHolder;
    /**
     * Kept so that release can remove exactly this callback from surfaceHolder; otherwise the
     * holder would still call into a released player.
     */
    private SurfaceHolder.Callback surfaceCallback;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Adds surfaceView to this view, shows the video on it and prepares path asynchronously. */
    public void setDataSource(String path, SurfaceView surfaceView) {
        // Clears the old player, its surface callback and the prepared flag first, so a second
        // file never shares state with the first.
        release();
        final IjkMediaPlayer mp = new IjkMediaPlayer();
        player = mp;
        if (surfaceView != null) {
            // Adding a view that already has a parent throws, so a SurfaceView already placed here
            // or elsewhere is left where it is.
            if (surfaceView.getParent() == null) addView(surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Comparing against the current player makes a late callback for a replaced
                    // player do nothing, since after release or a new setDataSource the field no
                    // longer equals mp.
                    if (player == mp) mp.setDisplay(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (player == mp) mp.setDisplay(null);
                }
            });
            // The callback only hears future surfaceCreated events, so a surface that already
            // exists and is valid is attached directly here.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                mp.setDisplay(surfaceView.getHolder());
            }
        }
        // Runs when prepareAsync finishes; the flag is set before the listener runs, so the
        // listener can already call getDuration, and playback starts after it returns.
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (listener != null) listener.onPrepared(p);
            p.start();
        });
        mp.setOnCompletionListener(p -> {
            if (listener != null) listener.onCompletion(p);
        });
        // With no listener both handlers return false, meaning the error or info was not handled.
        mp.setOnErrorListener((p, what, extra) -> listener != null && listener.onError(p, what, extra));
        mp.setOnInfoListener((p, what, extra) -> listener != null && listener.onInfo(p, what, extra));
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (listener != null) listener.onBufferingUpdate(p, percent);
        });
        mp.setOnSeekCompleteListener(p -> {
            if (listener != null) listener.onSeekComplete(p);
        });
        mp.setOnVideoSizeChangedListener((p, w, h, sarNum, sarDen) -> {
            if (listener != null) listener.onVideoSizeChanged(p, w, h, sarNum, sarDen);
        });
        // If setDataSource or prepareAsync throws, the failure is reported as MEDIA_ERROR_IO with
        // extra 0; prepared stays false, so every control call stays a no-op until the next
        // setDataSource.
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (listener != null) listener.onError(mp, MediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    /** True while the video is playing. */
    public boolean getStatus() {
        // The prepared check short-circuits, so a null or unprepared player is never asked
        // isPlaying.
        return prepared && player.isPlaying();
    }

    public void play() {
        start();
    }

    /** Resumes, or plays again from the start after the end; before preparing it does nothing. */
    public void start() {
        if (prepared) player.start();
    }

    public void pause() {
        if (prepared) player.pause();
    }

    public void stop() {
        if (prepared) player.stop();
        // Cleared even when nothing was prepared; after stop, start does nothing, so playing again
        // takes a new setDataSource.
        prepared = false;
    }

    public void release() {
        if (surfaceHolder != null) surfaceHolder.removeCallback(surfaceCallback);
        surfaceHolder = null;
        surfaceCallback = null;
        // Frees the player's native resources; release is safe to call repeatedly because each
        // field is null-checked and then nulled.
        if (player != null) player.release();
        player = null;
        prepared = false;
    }

    public long getCurrentPosition() {
        // Both getters return 0 before preparation or after stop or release, instead of querying
        // the player.
        return prepared ? player.getCurrentPosition() : 0L;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0L;
    }
}
