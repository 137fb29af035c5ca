/*
 * Static helpers for the app's default SharedPreferences, with getters and setters for strings,
 * ints, longs and booleans. A key is either a plain String or a string resource ID that getKey
 * resolves to its text, so both forms reach the same entry when the text matches. Defaults are
 * either literals or resource IDs read from integer, dimension, boolean or string resources. Each
 * setter writes through apply.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.BoolRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

public final class Pref {

	private Pref() {
		// unused
	}

	@Nullable
	public static String s(@NonNull final Context c, @NonNull final String key) {
		// Returns null when the key is absent.
		return get(c).getString(key, null);
	}

	@Nullable
	public static String s(@NonNull final Context c,
						   @NonNull final String key,
						   @Nullable final String default_) {
		return get(c).getString(key, default_);
	}

	@Nullable
	public static String s(@NonNull final Context c, @StringRes final int keyId) {
		// The typed null local selects the String-default overload, so an absent key gives null.
		final String default_ = null;
		return s(c, keyId, default_);
	}

	@Nullable
	public static String s(@NonNull final Context c,
						   @StringRes final int keyId,
						   @StringRes final int defaultId) {
		// The default string resource is looked up on every call, even when the key is present.
		final String default_ = c.getString(defaultId);
		return s(c, keyId, default_);
	}

	@Nullable
	public static String s(@NonNull final Context c,
						   @StringRes final int keyId,
						   @Nullable final String default_) {
		return get(c).getString(getKey(c, keyId), default_);
	}

	/**
	 * For ints stored as text: a null, empty or non-numeric value falls back to the integer
	 * resource, so "12" gives 12 and "abc" gives the default. Such keys cannot be read with i,
	 * because SharedPreferences throws ClassCastException when the stored type differs.
	 */
	public static int sToIWithDefaultId(@NonNull final Context c,
										@StringRes final int keyId,
										@IntegerRes final int defaultId) {
		int result = c.getResources().getInteger(defaultId);
		final String s = s(c, keyId);
		if (!TextUtils.isEmpty(s)) {
			try {
				result = Integer.parseInt(s);
			} catch (NumberFormatException ignore) {
			}
		}
		return result;
	}

	public static void set(@NonNull final Context c,
						   @NonNull final String key,
						   @Nullable final String value) {
		final SharedPreferences p = get(c);
		// A null value removes the key, because SharedPreferences.Editor.putString treats null
		// that way.
		final SharedPreferences.Editor editor = p.edit().putString(key, value);
		apply(editor);
	}

	public static void set(@NonNull final Context c,
						   @StringRes final int keyId,
						   @Nullable final String value) {
		final SharedPreferences p = get(c);
		final SharedPreferences.Editor editor = p.edit().putString(getKey(c, keyId), value);
		apply(editor);
	}

	public static int i(@NonNull final Context c, @StringRes final int keyId) {
		// Absent keys read as 0.
		return i(c, keyId, 0);
	}

	public static int iWithDefaultId(@NonNull final Context c,
									 @StringRes final int keyId,
									 @IntegerRes final int defaultId) {
		return i(c, keyId, c.getResources().getInteger(defaultId));
	}

	public static int iWithDefaultId(@NonNull final Context c,
									 @NonNull final String key,
									 @IntegerRes final int defaultId) {
		return i(c, key, c.getResources().getInteger(defaultId));
	}

	public static int i(@NonNull final Context c,
						@StringRes final int keyId,
						final int defaultValue) {
		return i(c, getKey(c, keyId), defaultValue);
	}

	public static int i(@NonNull final Context c,
						@NonNull final String key,
						final int defaultValue) {
		return get(c).getInt(key, defaultValue);
	}

	public static int d(@NonNull final Context c,
						@StringRes final int keyId,
						@DimenRes final int defaultDimenResId) {
		final Resources resources = c.getResources();
		// Only the default is converted from a dimension to whole pixels; a stored value is
		// returned as it was saved.
		return i(c, keyId, resources.getDimensionPixelSize(defaultDimenResId));
	}

	public static void set(@NonNull final Context c,
						   @StringRes final int keyId,
						   final int value) {
		final SharedPreferences p = get(c);
		final SharedPreferences.Editor editor = p.edit().putInt(getKey(c, keyId), value);
		apply(editor);
	}

	public static long l(@NonNull final Context c, @StringRes final int keyId) {
		return l(c, keyId, 0L);
	}

	public static long l(@NonNull final Context c,
						 @StringRes final int keyId,
						 final long defaultValue) {
		// Uses the same resolved key as the setters; reading a key that was stored as an int or
		// string with getLong throws ClassCastException.
		return get(c).getLong(getKey(c, keyId), defaultValue);
	}

	public static long l(@NonNull final Context c,
						 @NonNull final String key,
						 final long defaultValue) {
		return get(c).getLong(key, defaultValue);
	}

	public static void set(@NonNull final Context c,
						   @StringRes final int keyId,
						   final long value) {
		final SharedPreferences p = get(c);
		final SharedPreferences.Editor editor = p.edit().putLong(getKey(c, keyId), value);
		apply(editor);
	}

	public static void set(@NonNull final Context c,
						   @NonNull final String key,
						   final long value) {
		final SharedPreferences p = get(c);
		final SharedPreferences.Editor editor = p.edit().putLong(key, value);
		apply(editor);
	}

	public static boolean b(@NonNull final Context c, @StringRes final int keyId) {
		return b(c, keyId, false);
	}

	public static boolean b(@NonNull final Context c,
							@StringRes final int keyId,
							@BoolRes final int defaultId) {
		return b(c, keyId, c.getResources().getBoolean(defaultId));
	}

	public static boolean b(@NonNull final Context c,
							@NonNull final String key,
							@BoolRes final int defaultId) {
		return b(c, key, c.getResources().getBoolean(defaultId));
	}

	public static boolean b(@NonNull final Context c,
							@StringRes final int keyId,
							final boolean defaultValue) {
		return b(c, getKey(c, keyId), defaultValue);
	}

	public static boolean b(@NonNull final Context c,
							@NonNull final String key,
							final boolean defaultValue) {
		return get(c).getBoolean(key, defaultValue);
	}

	public static void set(@NonNull final Context c,
						   @StringRes final int keyId,
						   final boolean value) {
		final SharedPreferences p = get(c);
		final SharedPreferences.Editor editor = p.edit().putBoolean(getKey(c, keyId), value);
		apply(editor);
	}

	@NonNull
	private static SharedPreferences get(@NonNull Context c) {
		// Every method reads and writes this one per-app default file, so keys here share a
		// namespace with preference screens that use the defaults.
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	@NonNull
	private static String getKey(@NonNull Context c, @StringRes int keyId) {
		// The resource text is the key itself, so two IDs with the same text address the same
		// entry.
		return c.getString(keyId);
	}

	/**
	 * apply updates memory at once and writes to disk in the background. commit is used before
	 * Gingerbread, where apply does not exist, and writes synchronously on the calling thread.
	 */
	private static void apply(@NonNull SharedPreferences.Editor editor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			//noinspection deprecation
			editor.commit();
		}
	}
}
