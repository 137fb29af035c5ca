package jp.co.evbelio.android.plushome.lib.v3.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.List;

import jp.co.evbelio.android.plushome.lib.v3.R;

/**
 * アプリの管理を行うクラス
 */
public final class Starter {

    private Starter() {
        // non onInstance
    }

    /**
     * マーケットを起動します
     *
     * @param context       コンテキスト
     * @param packageName   パッケージ名
     * @param referrerValue リファラー
     * @return 起動可能ならマーケット,不可能ならブラウザを起動し、その起動の可否を返します
     */
    @MainThread
    public static boolean startMarket(@NonNull Context context, @NonNull String packageName, @Nullable String referrerValue) {

        // マーケットのインテントを作成する
        Intent intent = createMarket(context, packageName, referrerValue);
        // Prefer the store app when something resolves the market intent; otherwise fall back to
        // the web store URL built from the same package and referrer, so the call only fails if no
        // browser starts either.
        return isAvailable(context, intent)
                ? start(context, intent, Intent.FLAG_ACTIVITY_NEW_TASK)
                : startBrowser(context, context.getString(R.string.url_market_web, packageName,
                        TextUtils.isEmpty(referrerValue) ? "" : referrerValue));
    }

    /**
     * @param context       コンテキスト
     * @param packageName   パッケージ名
     * @param referrerValue リファラーの値
     * @return マーケットを起動するインテント
     */
    @NonNull
    public static Intent createMarket(@NonNull Context context, @NonNull String packageName, @Nullable String referrerValue) {
        Resources resources = context.getResources();
        if (TextUtils.isEmpty(referrerValue)) {
            // A null referrer would be formatted into the URL as the text "null", so it is
            // normalised to an empty string first.
            referrerValue = "";
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.url_market_app, packageName, referrerValue)));
    }

    /**
     * ブラウザを開きます
     *
     * @param context コンテキスト
     * @param url     開くURL
     * @return ブラウザの起動可能/不可能
     */
    @MainThread
    public static boolean startBrowser(@NonNull Context context, @NonNull String url) {
        // NEW_TASK replaces any flags already on the intent, because start() uses setFlags rather
        // than addFlags.
        return Starter.start(context, createBrowser(url), Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 指定されたパッケージのInfo画面を表示します
     *
     * @param context     コンテキスト
     * @param packageName パッケージ名
     * @return 起動可能/不可能
     */
    @MainThread
    public static boolean startAppManage(@NonNull Context context, @NonNull String packageName) {

        // アプリ.Infoを開く
        Uri uri = Uri.fromParts("package", packageName, null);
        // The "package" scheme URI carries only the package name; the settings screen reads it
        // from the data part, not from an extra.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // addFlags keeps any flags already set, unlike the flag argument of start(); the
        // three-argument start is not used here, so nothing overwrites this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Starter.start(context, intent);
    }

    /**
     * ブラウザを開くインテントを作成します
     *
     * @param url 開くURL
     * @return 作成したインテント
     */
    @NonNull
    public static Intent createBrowser(@NonNull String url) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * ユーザ補助画面を開く
     *
     * @param context コンテキスト
     * @return 起動可能/不可能
     */
    @MainThread
    public static boolean startAccessibilitySettings(@NonNull Context context) {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Starter.start(context, intent);
    }

    /**
     * アプリのアンインストールをSystemUIに依頼する
     *
     * @param context     コンテキスト
     * @param packageName アンインストールするパッケージ名
     * @return 起動可能/不可能
     */
    @MainThread
    public static boolean startUninstall(@NonNull Context context, @NonNull String packageName) {

        Uri uri = Uri.fromParts("package", packageName, null);
        // No NEW_TASK flag is added here, so a non-Activity context may make startActivity throw;
        // start() then returns false.
        return Starter.start(context, new Intent(Intent.ACTION_DELETE, uri));
    }

    /**
     * Activity にアプリのアンインストールをSystemUIに依頼する
     *
     * @param activity    Activity
     * @param packageName アンインストールするパッケージ名
     * @param requestCode コールバックに渡される requestCode
     */
    @MainThread
    public static void startUninstall(@NonNull Activity activity, @NonNull String packageName, int requestCode) {

        Uri uri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        startForResult(activity, intent, requestCode);
    }

    /**
     * Activity にライブ壁紙の設定画面を表示する
     *
     * @param activity    Activity
     * @param packageName ライブ壁紙サービスが属するパッケージ名
     * @param clazz       ライブ壁紙サービスのクラス名
     * @param requestCode コールバックに渡される requestCode
     */
    @MainThread
    public static void startLiveWallpaperSetting(@NonNull Activity activity, @NonNull String packageName, @NonNull String clazz, int requestCode) {

        Intent intent = new Intent();

        // Pointing straight at one live wallpaper component needs API 16 or later. Older devices
        // get only the generic chooser, and the package and class arguments are ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ComponentName component = new ComponentName(packageName, clazz);
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);

        } else {
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }

        Starter.startForResult(activity, intent, requestCode);
    }

    /**
     * クラスから {@link Intent} を作成して起動します.
     *
     * @param context     アクティビティコンテキスト
     * @param targetClass 開くクラス
     * @return 起動の可否
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Class<?> targetClass) {
        // -1 is the sentinel for "leave the intent's flags untouched"; a real flag value of -1 can
        // therefore never be applied.
        return start(context, targetClass, -1);
    }

    /**
     * クラスから {@link Intent} を作成して起動します.
     * フラグに -1を渡した場合は, setFlags は呼ばれません.
     *
     * @param context     アクティビティコンテキスト
     * @param targetClass 開くクラス
     * @param intentFlags 設定するフラグ
     * @return 起動の可否
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Class<?> targetClass, int intentFlags) {
        Intent intent = new Intent(context, targetClass);
        return start(context, intent, intentFlags);
    }

    /**
     * {@link Intent} のフラグを指定して呼び出し元のアクティビティを終了しない {@link Activity} を起動します
     *
     * @param context アクティビティコンテキスト
     * @param intent  開く {@link Intent} .
     * @return 起動の可否
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Intent intent) {
        return start(context, intent, -1);
    }

    /**
     * {@link Intent} のフラグを指定して呼び出し元のアクティビティを終了しない {@link Activity} を起動します
     * フラグに -1を渡した場合は, setFlags は呼ばれません.
     *
     * @param context     アクティビティコンテキスト
     * @param intent      開く {@link Intent} .
     * @param intentFlags 設定するフラグ
     * @return 起動の可否
     */
    @MainThread
    public static boolean start(@NonNull Context context, @NonNull Intent intent, int intentFlags) {

        // Any exception from startActivity, such as no matching activity or a missing NEW_TASK
        // from a non-Activity context, is swallowed and reported only as false.
        boolean isStartSuccess = false;
        try {
            if (intentFlags != -1) {
                // setFlags overwrites rather than adds, so flags put on the intent earlier are
                // lost whenever intentFlags is not -1.
                intent.setFlags(intentFlags);
            }
            context.startActivity(intent);
            isStartSuccess = true;

        } catch (Exception e) {
            // nop
        }
        return isStartSuccess;
    }

    /**
     * {@link Intent} のフラグを指定して呼び出し元のアクティビティを終了しない {@link Activity} を起動します
     *
     * @param activity          アクティビティコンテキスト
     * @param intent            開く {@link Intent} .
     * @param titleResourceId   チューザーのタイトル文字列リソースID (0以下の場合はチューザーを使いません)
     * @param startActivityCode 結果受取りコード
     * @return 起動の可否
     */
    @MainThread
    public static boolean startForResult(@NonNull Activity activity, @NonNull Intent intent, @StringRes int titleResourceId, int startActivityCode) {

        boolean isStartSuccess = false;
        // The application context is used only to resolve the chooser title string; the launch
        // itself always goes through the activity.
        Context context = activity.getApplicationContext();
        if (context != null) {
            try {
                // Zero or a negative id means no chooser; the intent is started directly so a
                // default app may handle it without asking.
                if (titleResourceId > 0) {
                    Intent newIntent = Intent.createChooser(intent, context.getString(titleResourceId));
                    activity.startActivityForResult(newIntent, startActivityCode);

                } else {
                    activity.startActivityForResult(intent, startActivityCode);
                }
                isStartSuccess = true;

            } catch (Exception e) {
                // nop
            }
        }
        return isStartSuccess;
    }

    /**
     * {@link Intent} のフラグを指定して呼び出し元のアクティビティを終了しない {@link Activity} を起動します
     *
     * @param activity          アクティビティコンテキスト
     * @param intent            開く {@link Intent} .
     * @param startActivityCode 結果受取りコード
     * @return 起動の可否
     */
    @MainThread
    public static boolean startForResult(@NonNull Activity activity, @NonNull Intent intent, int startActivityCode) {
        boolean isStartSuccess = false;
        try {
            // The inner overload already catches everything and reports its result as a boolean.
            isStartSuccess = startForResult(activity, intent, 0, startActivityCode);

        } catch (Exception e) {
            // nop
        }
        return isStartSuccess;
    }

    /**
     * Intentの利用可能状態を取得します。
     * このメソッドは{@link android.content.pm.PackageManager#MATCH_DEFAULT_ONLY}を指定するため、
     * {@code <category android:name="android.intent.category.DEFAULT" />}を指定しているアプリのみ適合します
     *
     * @param context コンテキスト
     * @param intent  確認するIntent
     * @return 適合したアプリ数が1つ以上の場合はtrue
     */
    public static boolean isAvailable(@NonNull Context context, @NonNull Intent intent) {
        // MATCH_DEFAULT_ONLY is used because startActivity adds CATEGORY_DEFAULT implicitly;
        // activities without that category could not be launched anyway.
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return infoList.size() > 0;
    }

    /**
     * String を {@link Intent} に変換する
     *
     * @param intentString Intent文字列
     * @return 変換されたIntent
     */
    @Nullable
    public static Intent parseIntent(@Nullable String intentString) {

        Intent intent = null;
        if (intentString != null) {
            try {
                // Flag 0 parses the string with the plain URI syntax. A malformed string yields
                // null instead of an exception, the same as a null input.
                intent = Intent.parseUri(intentString, 0);

            } catch (URISyntaxException e) {
                // nop
            }
        }
        return intent;
    }
}
