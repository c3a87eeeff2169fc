// Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which SDK 35 lacks.
package android.app.wallpaper;

/**
 * Left empty: only the class name must resolve for the shadow to load.
 */
public final class WallpaperDescription {
}
