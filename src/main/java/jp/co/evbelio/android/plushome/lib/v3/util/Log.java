/*
 * Debug logging wrapper that prefixes each message with the caller's class, method and line, taken
 * from the current stack trace. DEBUG is a compile-time false constant, so each guarded body is
 * skipped and nothing is written. The t methods give nanoTime timestamps for measuring elapsed
 * time.
 */
package jp.co.evbelio.android.plushome.lib.v3.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class Log {
	private static final boolean DEBUG = false;

	private Log() {
	}

	public static void d(@NonNull String tag) {
		if (DEBUG) {
			android.util.Log.d(tag, getInformation());
		}
	}

	public static void d(@NonNull String tag, @Nullable Object information) {
		if (DEBUG) {
			android.util.Log.d(tag, getInformation() + ":" + String.valueOf(information));
		}
	}

	public static void e(@NonNull String tag, @Nullable final Object information) {
		if (DEBUG) {
			android.util.Log.e(tag, getInformation() + ":" + String.valueOf(information));
		}
	}

	public static void e(@NonNull String tag, @Nullable final Throwable throwable) {
		if (DEBUG) {
			android.util.Log.e(tag, getInformation(), throwable);
		}
	}

	public static long t() {
		return System.nanoTime();
	}

	/**
	 * Computes the milliseconds elapsed since currentNanoTime and returns a new timestamp, so
	 * calls can chain: start = t(); then later start = t(tag, "step", start). For example,
	 * 2,500,000 ns elapsed gives 2.5.
	 */
	public static long t(@NonNull String tag,
						 @Nullable String method,
						 long currentNanoTime) {
		final float elapsedTime = (System.nanoTime() - currentNanoTime) / 1000000.0f;
		if (DEBUG) {
			android.util.Log.d(tag, method + "[" + elapsedTime + "mms]");
		}
		return System.nanoTime();
	}

	@NonNull
	private static String getInformation() {
		// Index 5 is counted from the top of the trace, where this class's own frames sit. It
		// matches the caller at the current call depth of d and e; adding another wrapper layer
		// would shift which frame is reported.
		return getStack(5);
	}

	@NonNull
	private static String getStack(int stack) {
		final StackTraceElement[] stackTraces =
				Thread.currentThread().getStackTrace();

		// Java上で呼び出して呼び出し元を取得する場合の一例です
		if (stackTraces == null) {
			return "";
		}

		if (stackTraces.length <= stack) {
			return "";
		}

		final StackTraceElement stackTraceElement = stackTraces[stack];
		if (stackTraceElement == null) {
			return "";
		}

		final String classNameAll = stackTraceElement.getClassName();
		final int index = classNameAll.lastIndexOf(".");
		final String className = (index != -1) ? classNameAll.substring(index + 1) : classNameAll;
		return className
				+ "."
				+ stackTraceElement.getMethodName()
				+ "[" + stackTraceElement.getLineNumber() + "]"
				+ (stackTraceElement.isNativeMethod() ? "N" : "");
	}
}
