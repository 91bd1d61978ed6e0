// Host stand-in, not app code: Robolectric 4.18.1's ShadowWallpaperManager refers to this class,
// which Android SDK 35 lacks, so WallpaperManager.getInstance fails with NoClassDefFoundError
// without it. Nothing uses it; an empty class lets the shadow load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
