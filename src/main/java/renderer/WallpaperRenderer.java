/*
 * Wraps one MediaPlayer for a wallpaper engine: start routes the output to the surface and begins
 * async preparation, onVisibilityChanged pauses and resumes, and release ends it. Two flags
 * coordinate these calls, so a visibility change that arrives before preparation is remembered
 * rather than applied.
 */
package renderer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * Plays a video on a live wallpaper's surface with a MediaPlayer that already has its data
 * source: looping, muted, paused while the wallpaper is hidden.
 */
public class WallpaperRenderer {
    private final MediaPlayer mediaPlayer;
    private boolean prepared;
    /**
     * Starts true so that a wallpaper which never reports its visibility still plays once
     * prepared.
     */
    private boolean visible = true;

    public WallpaperRenderer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void start(SurfaceHolder holder) {
        // setSurface rather than setDisplay: a wallpaper's holder refuses setKeepScreenOn.
        mediaPlayer.setSurface(holder.getSurface());
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0f, 0f);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Hidden before preparation ended: wait for onVisibilityChanged(true).
                if (visible) {
                    mp.start();
                }
            }
        });
        // Preparation finishes later through the listener; starting the player before then would
        // be an illegal state.
        mediaPlayer.prepareAsync();
    }

    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mediaPlayer.setSurface(holder.getSurface());
    }

    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        // Before preparation onPrepared decides whether to start.
        if (!prepared) {
            return;
        }
        if (visible) {
            mediaPlayer.start();
        } else {
            mediaPlayer.pause();
        }
    }

    public void release() {
        // stop is only valid once the player is prepared; an unprepared player goes straight to
        // release.
        if (prepared) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        // Reset so that later visibility calls return early instead of touching the released
        // player.
        prepared = false;
    }
}
