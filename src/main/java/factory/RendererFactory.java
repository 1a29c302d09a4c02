/*
 * Creates a MediaPlayer, sets the parsed URI as its data source and passes the player to a new
 * WallpaperRenderer.
 */
package factory;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import renderer.WallpaperRenderer;

/**
 * Builds the renderer of the live wallpaper for a video URL.
 */
public class RendererFactory {

    /**
     * Returns a renderer whose player has the URL as its data source, or null when the URL is
     * empty or the player does not accept it.
     */
    public static WallpaperRenderer createRenderer(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
            // Released before returning null, so a rejected URL leaves no player holding native
            // resources.
            mediaPlayer.release();
            return null;
        }
        return new WallpaperRenderer(mediaPlayer);
    }
}
