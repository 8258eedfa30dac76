/*
 * Each callback receives the IMediaPlayer that raised it, so one implementation can serve more
 * than one player.
 */
package unnamed;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** All of the player's callbacks in one listener. */
public interface PlayerListener {
    void onPrepared(IMediaPlayer mp);

    void onCompletion(IMediaPlayer mp);

    /**
     * onError and onInfo return a boolean to the player, unlike the other callbacks.
     */
    boolean onError(IMediaPlayer mp, int what, int extra);

    boolean onInfo(IMediaPlayer mp, int what, int extra);

    void onBufferingUpdate(IMediaPlayer mp, int percent);

    void onSeekComplete(IMediaPlayer mp);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
}
