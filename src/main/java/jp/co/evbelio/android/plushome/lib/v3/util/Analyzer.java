/*
 * Sends Google Analytics hits: screen views from the public track method, and events from
 * trackOfDaily. trackOfDaily first drops calls by random sampling and then lets through at most
 * one event per category and action per local calendar day. The last send day for each pair is
 * kept in the default SharedPreferences through Pref, under a key that begins with PREFIX.
 * getTracker takes the shared tracker from Application when the Context is one, and otherwise
 * builds a new tracker for that call.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.evbelio.android.plushome.lib.v3.Application;
import jp.co.evbelio.android.plushome.lib.v3.R;

public final class Analyzer {

    /**
     * Prepended to category.action to form the preference key; for example, category ad and action
     * show give analytics.ad.show.
     */
    private static final String PREFIX = "analytics.";

    private Analyzer() {
        // unused
    }

    /**
     * 画面遷移時のGoogle Analytics解析用詳細トラッキングを行う。
     *
     * @param c          Context
     * @param screenName スクリーン名を指定する。柔軟に変更可能だが、Application IDをprefixとする命名規則を推奨する。例：xxxx 一覧ページ表示, xxxx 設定ページ表示
     */
    public static void track(@NonNull final Context c, @NonNull final String screenName) {
        final Tracker tracker = getTracker(c);
        // The screen name stays set on the tracker, so later hits sent through the same shared
        // tracker carry it too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * アプリ詳細トラッキングを行う。
     *
     * @param c        Context
     * @param category カテゴリとイベントを指定するものであり、自由に設定が可能だがAPP_IDを元にした命名規則を推奨。例：xxxxのtrackボタン押下, xxxxの表示ボタン押下
     * @param action   アクションを指定する
     * @param label    ラベルを指定する
     */
    private static void track(@NonNull final Context c,
                              @NonNull final String category,
                              @NonNull final String action,
                              @NonNull final String label) {
        final Tracker tracker = getTracker(c);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(1)
                .build());
    }

    /**
     * Google アナリティクスのTrackerを取得する
     *
     * @param c Context
     * @return Tracker
     */
    @NonNull
    private static Tracker getTracker(@NonNull final Context c) {
        final Tracker tracker;
        if (c instanceof Application) {
            tracker = ((Application) c).getTracker();
        } else {

            // Any other Context, such as an Activity, gets a tracker built just for this hit, with
            // the same XML settings and advertising-ID flag that Application uses.
            final GoogleAnalytics analytics = GoogleAnalytics.getInstance(c);
            tracker = analytics.newTracker(R.xml.analytics);
            tracker.enableAdvertisingIdCollection(true);
        }

        return tracker;
    }

    /**
     * Google アナリティクスのTracker で、1日1回のデータを取得する。
     *
     * @param c        Context
     * @param category カテゴリとイベントを指定するものであり、自由に設定が可能だけど、 APP_IDを元にした命名規則を推奨。 例：admobの表示、imobileの表示回数,で同名のデータだとカウントされないよ
     * @param action   アクションを指定する
     * @param label    ラベルを指定する
     */
    public static void trackOfDaily(@NonNull final Context c,
                                    @NonNull final String category,
                                    @NonNull final String action,
                                    @NonNull final String label) {
        trackOfDaily(c, category, action, label, 1.);
    }

    /**
     * Google アナリティクスのTracker で、アクセスを解析する
     *
     * @param c        Context
     * @param category カテゴリとイベントを指定するものであり、自由に設定が可能だけど、 APP_IDを元にした命名規則を推奨。 例：admobの表示、imobileの表示回数,で同名のデータだとカウントされないよ
     * @param action   アクションを指定する
     * @param label    ラベルを指定する
     * @param sampling 取得確率[0,1]を設定する（100回に1回データが欲しいなら0.01になる。MAXは１）
     */
    public static void trackOfDaily(@NonNull final Context c,
                                    @NonNull final String category,
                                    @NonNull final String action,
                                    @NonNull final String label,
                                    @Size(min = 0, max = 1) double sampling) {

        // Math.random() lies in [0, 1). A sampling of 1 therefore never returns here, 0.01 lets
        // about one call in a hundred continue, and 0 returns almost every time. Sampling runs
        // before the daily check, so a dropped call does not record the day.
        if (Math.random() > sampling) {
            // 　サンプリングデータを取得していないので、返す。
            return;
        }

        // isFirstTrackToday returns true when nothing has been sent today and records today as
        // sent.
        if (isFirstTrackToday(c, category, action)) {
            // 　送信してよい
            track(c, category, action, label);
        }
    }

    // 取得済みの状況をチェックし、未計測ならtrueを返す
    private static boolean isFirstTrackToday(@NonNull final Context c,
                                             @NonNull final String category,
                                             @NonNull final String action) {
        // The label is not part of the key, so two events that differ only by label share one
        // daily slot.
        final String target = category + "." + action;

        return isFirstTrackTodayInternal(c, target);
    }

    private static boolean isFirstTrackTodayInternal(@NonNull Context c, @NonNull String target) {

        final boolean result;

        final String last = Pref.s(c, PREFIX + target, null);
        // The date is formatted in the device's default time zone, so a new day starts at local
        // midnight, and a change of time zone can move that boundary.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        final String current = sdf.format(Calendar.getInstance().getTime());
        if (last != null && last.equals(current)) {
            // 　取得済み
            result = false;
        } else {
            // 　未取得
            Pref.set(c, PREFIX + target, current);
            result = true;
        }
        return result;
    }

}
