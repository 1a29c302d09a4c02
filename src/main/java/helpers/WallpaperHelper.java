/*
 * Two static steps for the live wallpaper. openPicker sends the system's change-live-wallpaper
 * screen with VideoWallpaperServiceURL preselected. applyWallpaper copies the path of the video on
 * screen into PrefsManager, where the service reads it later.
 */
package helpers;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.screens.AnimWallpaperFragment;

import flamengo.papeldeparede.vikkynsnorth.PrefsManager;
import flamengo.papeldeparede.vikkynsnorth.wallpaper.VideoWallpaperServiceURL;

/**
 * Opens the system's live-wallpaper picker for VideoWallpaperServiceURL and stores the chosen
 * video.
 */
public class WallpaperHelper {

    public static void openPicker(Context context, Activity activity, int requestCode) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoWallpaperServiceURL.class));
        // The picker's result comes back to that activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    // Saves the video shown in AnimWallpaperFragment as the wallpaper URL (Mostrar).
    public static void applyWallpaper(Context context) {
        // Reads a static field, so it stores whatever AnimWallpaperFragment set last.
        PrefsManager.getInstance(context).setMostrar(AnimWallpaperFragment.currentVideoPath);
    }
}
