/*
 * Runs the wallpaper engine on a surface backed by a bitmap, then reads pixels back to check that
 * the wallpaper drawable covers the whole surface.
 */
package jp.co.evbelio.android.plus_making_christmas;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing on the Canvas actually write pixels into the Bitmap, which
 * the assertions read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeWallpaperServiceTest {

    @Test
    public void engineDrawsWallpaperOverSurface() {
        final Bitmap surface = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // A dynamic proxy implements SurfaceHolder. lockCanvas returns a canvas over the bitmap,
        // and every other method, including unlockCanvasAndPost, returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
                SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(surface) : null);

        WallpaperService service = Robolectric.setupService(HomeWallpaperService.class);
        service.onCreateEngine().onSurfaceChanged(holder, PixelFormat.RGBA_8888, 40, 60);

        // The first pixel (0,0) and the last pixel (39,59) of the 40 by 60 surface are checked,
        // which shows the bounds span the full width and height passed in.
        assertEquals(0xFFB01E2D, surface.getPixel(0, 0));
        assertEquals(0xFFB01E2D, surface.getPixel(39, 59));
    }
}
