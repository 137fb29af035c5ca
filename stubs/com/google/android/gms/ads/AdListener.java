package com.google.android.gms.ads;

/**
 * Stand-in for the ad listener: ad events never come, so it has no callbacks of its own.
 */
public abstract class AdListener {
}
