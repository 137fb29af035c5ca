/*
 * Supplies a wallpaper engine that repaints on each surface change. It locks the surface canvas,
 * stretches the wallpaper drawable to the new width and height, draws it, and posts the canvas
 * back.
 */
package jp.co.evbelio.android.plus_theme;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper of a theme: draws the wallpaper drawable over the whole surface.
 */
public class HomeWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    private class WallpaperEngine extends Engine {

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // lockCanvas gives null when there is no surface to draw on, so drawing is skipped.
            // Returning early also skips the unlock, since there is no canvas to post.
            final Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                final Drawable wallpaper = getResources().getDrawable(R.drawable.wallpaper, null);
                wallpaper.setBounds(0, 0, width, height);
                wallpaper.draw(canvas);
            } finally {
                // Posting in finally releases the surface even when loading or drawing the
                // drawable throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
