/*
 * Stand-in for an Android 16 (SDK 36) class that Robolectric 4.18.1's ShadowWallpaperManager names in
 * its method signatures; the SDK 35 runtime lacks it, so WallpaperManager could not load. Nothing
 * calls it: it only has to exist.
 */
package android.app.wallpaper;

/**
 * Empty, unlike the platform class.
 */
public final class WallpaperDescription {
}
