package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16: Robolectric 4.18.1's ShadowWallpaperManager names it,
 * and SDK 35 lacks it, so WallpaperManager could not load in the tests without it.
 */
public final class WallpaperDescription {
}
