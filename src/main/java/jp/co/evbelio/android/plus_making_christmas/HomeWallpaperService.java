/*
 * Empty subclass that makes the shared theme wallpaper service available under this app's own
 * package.
 */
package jp.co.evbelio.android.plus_making_christmas;

public class HomeWallpaperService
	extends jp.co.evbelio.android.plus_theme.HomeWallpaperService {
}
