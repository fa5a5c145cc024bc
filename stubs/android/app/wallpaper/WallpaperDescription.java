/*
 * Stand-in for a host class: Robolectric 4.18.1's WallpaperManager shadow names this API-36 class,
 * which android-all 15 lacks, so WallpaperManager.getInstance fails without it. Test class path only.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
