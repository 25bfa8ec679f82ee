// Empty class for the host only: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class,
// which android-all for SDK 35 lacks, so Activity.setWallpaper would throw NoClassDefFoundError.
package android.app.wallpaper;

/**
 * Only the class's presence on the test classpath matters; it needs no members.
 */
public class WallpaperDescription {
}
