// Piece of the test host (Robolectric at SDK 35): WallpaperManager's class init needs this class,
// which android-all 15 lacks. It is on the test class path only.
package android.app.wallpaper;

/**
 * An empty body, unlike the platform's class of the same name.
 */
public class WallpaperDescription {
}
