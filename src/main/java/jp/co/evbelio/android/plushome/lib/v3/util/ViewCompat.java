/*
 * Static helpers that pick, by Build.VERSION.SDK_INT, the newest view or display call the running
 * platform offers, and that tear down view trees before they are dropped.
 * unbindDrawableWithAllViews walks a tree depth-first, clearing drawable callbacks and drawables;
 * when it meets an AdView it hands it to the private destroyAdView, which empties, destroys and
 * detaches it. The public destroyAdView runs that walk first and then the AdView teardown, logging
 * and swallowing any Throwable. The display helpers fill caller-supplied or new Points, and
 * hasNavigationBarOnDisplay compares the full size with the usable size plus the navigation bar
 * height. The class holds no state besides the logging TAG.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import jp.co.evbelio.android.plushome.lib.v3.R;

/**
 * ViewUtils
 */
public final class ViewCompat {

    /**
     * Tag passed to Log.e when a teardown step throws.
     */
    @NonNull
    public static final String TAG = ViewCompat.class.getName();

    private ViewCompat() {
        // non onInstance
    }

    /**
     * 指定されている {@link ViewTreeObserver.OnGlobalLayoutListener} を削除します.
     *
     * @param observer      {@link ViewTreeObserver} インスタンス
     * @param listener      削除される {@link ViewTreeObserver.OnGlobalLayoutListener} インスタンス
     */
    @MainThread
    public static void removeGlobalOnLayoutListener(@NonNull ViewTreeObserver observer, @NonNull ViewTreeObserver.OnGlobalLayoutListener listener) {

        // From API 16 the correctly spelled method is used; older releases only have
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(listener);

        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * ViewにBackgroundをセットします
     *
     * @param view      Background Drawable をセットする view
     * @param drawable  セットする Drawable
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @MainThread
    public static void setBackground(@NonNull View view, @Nullable Drawable drawable) {

        // Passing null clears the background on both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);

        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * activity の破棄状態を取得します.
     *
     * @param activity {@link Activity} コンテキスト
     * @return 破棄されている可能性がある場合は, true を返します.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isDestroyed(@Nullable Activity activity) {
        //noinspection SimplifiableIfStatement
        if (activity == null) {
            // A missing activity is reported as destroyed, so callers can treat null and destroyed
            // alike.
            return true;

        } else {
            // Below API 17 there is no way to ask, so the result is false even for a destroyed
            // activity.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
        }
    }

    /**
     * すべてのViewのBackgroundを解除します
     *
     * @param view 解除するView
     */
    @MainThread
    public static void unbindDrawableWithAllViews(@Nullable View view) {

        if (view != null) {

            // 背景は先に解放
            Drawable drawable = view.getBackground();
            // The callback is cleared before the background is removed so the drawable no longer
            // refers back to this view.
            if (drawable != null) {
                drawable.setCallback(null);

                // A FloatingActionButton keeps its background; only its callback is cleared.
                if (!(view instanceof FloatingActionButton)) {
                    setBackground(view, null);
                }
            }

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                // The cast selects the private AdView overload; that call runs removeAllViews, so
                // the loop below finds no children for an AdView.
                if (viewGroup instanceof AdView) {
                    destroyAdView((AdView) viewGroup);
                }

                // Walks backwards because a child may be removed from this group during the
                // recursion (a destroyed AdView detaches itself); the ones still to visit keep
                // their index.
                for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
                    View childView = viewGroup.getChildAt(i);
                    if (childView != null) {
                        unbindDrawableWithAllViews(childView);
                    }
                }

            } else if (view instanceof TextView) {

                TextView textView = (TextView) view;
                Drawable[] compoundDrawables = textView.getCompoundDrawables();

                // The array holds left, top, right and bottom in that order, with null for empty
                // slots; all four are cleared together afterwards.
                if (compoundDrawables.length > 0) {
                    for (Drawable dr : compoundDrawables) {
                        if (dr != null) {
                            dr.setCallback(null);
                        }
                    }
                    textView.setCompoundDrawables(null, null, null, null);
                }

            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                Drawable imageDrawable = imageView.getDrawable();

                if (imageDrawable != null) {
                    // The callback is cleared first, then the image is removed from the view.
                    imageDrawable.setCallback(null);
                    imageView.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * AdView を破棄します
     *
     * @param adView
     */
    @MainThread
    public static void destroyAdView(@Nullable View adView) {

        // A null view is ignored, so callers may pass a view that was never inflated.
        if (adView == null) {
            return;
        }

        // AdView を破棄します
        try {
            // The tree is unbound first; if the view is an AdView, that walk already destroys it,
            // so the call below repeats the teardown on an emptied view.
            unbindDrawableWithAllViews(adView);

            if (adView instanceof AdView) {
                destroyAdView((AdView) adView);
            }

        } catch (Throwable t) {
            Log.e(TAG, t);
        }
    }

    /**
     * AdView を破棄します
     *
     * @param adView
     */
    @MainThread
    private static void destroyAdView(@Nullable AdView adView) {

        // Null is ignored, matching the public overload.
        if (adView == null) {
            return;
        }

        // Listeners are cleared before destroy() so no callback reaches this object during or
        // after teardown; any failure is logged and swallowed.
        try {
            // 各種リスナ解除
            adView.removeAllViews();
            adView.setAdListener(null);
            adView.setOnClickListener(null);
            adView.setOnTouchListener(null);

            // 破棄
            adView.destroy();

            // Detaching comes last, after destroy(), so the view is already inert when its parent
            // drops it.
            ViewParent parent = adView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
        } catch (Throwable t) {
            Log.e(TAG, t);
        }
    }

    /**
     * WebView を破棄します
     *
     * @param webView
     */
    @MainThread
    public static void destroyWebView(@Nullable WebView webView) {

        if (webView == null) {
            return;
        }

        // WebView を破棄します
        try {
            // Loading is stopped and both clients are cleared before destroy(), so no page
            // callback arrives mid-teardown.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();

            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }

        } catch (Throwable t) {
            Log.e(TAG, t);
        }
    }

    /**
     * ディスプレイサイズを取得します.
     *
     * @param display Displayインスタンス
     * @return 画面サイズ.
     */
    @NonNull
    public static Point getSize(@NonNull Display display) {
        // A new Point is filled and returned, so the caller owns it outright.
        Point point = new Point();
        getSize(display, point);
        return point;
    }

    /**
     * ディスプレイサイズを取得します.
     *
     * @param display
     * @param point 値保持インスタンス
     */
    public static void getSize(@NonNull Display display, @NonNull Point point) {
        // API 17 and up report the full physical size, system bars included. On API 16 the
        // smallest-size output is thrown away and the largest width and height go into point.
        // Older releases report the app's usable size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                display.getCurrentSizeRange(new Point(), point);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(point);

            } else {

                @SuppressWarnings("deprecation")
                int x = display.getWidth();

                @SuppressWarnings("deprecation")
                int y = display.getHeight();

                point.x = x;
                point.y = y;
            }
        }
    }

    /**
     * このデバイスの画面サイズの範囲を返します.
     *
     * @param display Displayインスタンス
     * @return 最小サイズと最大サイズの組.
     */
    @NonNull
    public static Pair<Point, Point> getSizeRange(@NonNull Display display) {

        Point min;
        Point max;
        // From API 17 min and max are equal copies of the real size, so only API 16 yields a true
        // range. The copy constructor keeps the two Points independent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            min = new Point();
            display.getRealSize(min);
            max = new Point(min);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                min = new Point();
                max = new Point();
                display.getCurrentSizeRange(min, max);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                min = new Point();
                display.getSize(min);
                max = new Point(min);

            } else {

                @SuppressWarnings("deprecation")
                int x = display.getWidth();

                @SuppressWarnings("deprecation")
                int y = display.getHeight();

                min = new Point(x, y);
                max = new Point(min);
            }
        }
        // first is the minimum and second is the maximum size.
        return new Pair<>(min, max);
    }

    /**
     * システムが保持しているステータスバーサイズを取得します.
     *
     * @param resources リソースインスタンス
     * @return ステータスバーの高さpixel
     */
    @Size(min = 0)
    public static int getStatusBarHeight(@NonNull Resources resources) {

        // getIdentifier returns 0 when the platform has no such dimen; the app's own default
        // height is used instead.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id == 0) {
            return resources.getDimensionPixelSize(R.dimen.status_bar_height_default);

        } else {
            return resources.getDimensionPixelSize(id);
        }
    }

    /**
     * システムが保持しているナビゲーションバーサイズを取得します.
     *
     * @param resources リソースインスタンス
     * @return ナビゲーションバーの高さpixel
     */
    @Size(min = 0)
    public static int getNavigationBarHeight(@NonNull Resources resources) {

        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // When the platform defines no navigation bar dimen, 0 is returned, which makes
        // hasNavigationBarOnDisplay answer false.
        if (id == 0) {
            return 0;

        } else {
            return resources.getDimensionPixelSize(id);
        }
    }

    /**
     * 指定した、displayにナビゲーションバーが表示されているかどうかです.
     *
     * @param display   displayインスタンス
     * @param resources リソースインスタンス
     * @return ナビゲーションバーが表示されている場合true.
     */
    public static boolean hasNavigationBarOnDisplay(@NonNull Display display, @NonNull Resources resources) {

        // フルサイズ
        Point totalSize = new Point();
        // This uses the real size only from KITKAT; on API 17–18 it falls back to getSize, so
        // totalSize equals usableSize and any positive bar height gives false.
        getRealSize(display, totalSize);

        // ステータスバーとナビゲーションバーを除いたサイズ
        Point usableSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(usableSize);

        } else {
            //noinspection deprecation
            usableSize.x = display.getWidth();
            //noinspection deprecation
            usableSize.y = display.getHeight();
        }

        // ナビゲーションバーサイズ
        int height = getNavigationBarHeight(resources);

        // フルサイズ = ステータス + ナビゲーションバー + 使えるサイズ
        // ステータスバーサイズ抜きで比較する
        return (height <= 0) ? false : (usableSize.x + height == totalSize.x) || (usableSize.y + height == totalSize.y);
    }

    /**
     * フルサイズを取得します.
     *
     * @param display {@link Display} インスタンス
     * @param outSize 取得されたフルサイズが格納される
     */
    private static void getRealSize(@NonNull Display display, @NonNull Point outSize) {
        // From API 19 the full size includes the system bars; the older branches return the same
        // usable size that hasNavigationBarOnDisplay compares against.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(outSize);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(outSize);

        } else {
            //noinspection deprecation
            outSize.x = display.getWidth();
            //noinspection deprecation
            outSize.y = display.getHeight();
        }
    }

    /**
     * TextView にコンパウンドドローアブルをセットする.
     * {@link Build.VERSION_CODES#JELLY_BEAN_MR1} 未満はレイアウト方向に応じて左右に、{@link Build.VERSION_CODES#JELLY_BEAN_MR1} 以上ならば始端に配置します.
     *
     * @param textView 配置する view
     * @param icon     配置するアイコン
     * @param isRtl    レイアウト方向.true の場合、右から左
     */
    @MainThread
    public static void setCompoundDrawablesToStart(@NonNull TextView textView, @NonNull Drawable icon, boolean isRtl) {

        // From API 17 the icon goes in the start slot, which follows layout direction, and its
        // intrinsic size is applied as its bounds. Earlier releases use setCompoundDrawables,
        // which does not set bounds, so the icon must already carry them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);

        } else {
            // On these older releases, isRtl alone chooses the side: true puts the icon on the
            // right.
            if (isRtl) {
                textView.setCompoundDrawables(null, null, icon, null);

            } else {
                textView.setCompoundDrawables(icon, null, null, null);
            }
        }
    }

    /**
     * TextView にコンパウンドドローアブルをセットする.
     * {@link Build.VERSION_CODES#JELLY_BEAN_MR1} 未満はレイアウト方向に応じて左右に、{@link Build.VERSION_CODES#JELLY_BEAN_MR1} 以上ならば終端に配置します.
     *
     * @param textView 配置する view
     * @param mask     配置するアイコン
     * @param isRtl    レイアウト方向.true の場合、右から左
     */
    @MainThread
    public static void maskCompoundDrawableToEnd(@NonNull TextView textView, @NonNull Drawable mask, boolean isRtl) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Index 2 is the end slot. Only that slot is replaced, so the start, top and bottom
            // drawables are kept.
            Drawable[] oldDrawables = textView.getCompoundDrawablesRelative();
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(oldDrawables[0], oldDrawables[1], mask, oldDrawables[3]);

        } else {
            Drawable[] oldDrawables = textView.getCompoundDrawables();
            // Example: with isRtl true the mask replaces slot 0, the left; otherwise it replaces
            // slot 2, the right. The other three slots are kept.
            if (isRtl) {
                textView.setCompoundDrawables(mask, oldDrawables[1], oldDrawables[2], oldDrawables[3]);

            } else {
                textView.setCompoundDrawables(oldDrawables[0], oldDrawables[1], mask, oldDrawables[3]);
            }
        }
    }

    /**
     * TextView に{@code setTypeface(null)}を呼ぶ.
     *
     * @param textView 配置する view
     */
    @MainThread
    public static void resetTypeFace(@NonNull TextView textView) {

        // Below LOLLIPOP this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setTypeface(null);
        }
    }

    /**
     * 端末に応じた {@link LayoutInflater} を返します
     *
     * @param activity   アクティビティインスタンス
     * @return {@link LayoutInflater}
     */
    @NonNull
    public static LayoutInflater getSelectableItemBackgroundInflater(@NonNull Activity activity) {

        // LOLLIPOP 未満の sony 端末では Activity の LayoutInflater を使う
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().startsWith("sony")
                ? activity.getLayoutInflater() : LayoutInflater.from(activity.getApplicationContext());
    }
}
