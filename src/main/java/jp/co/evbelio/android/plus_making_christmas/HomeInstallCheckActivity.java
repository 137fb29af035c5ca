/*
 * Empty subclass that makes the shared theme install-check activity available under this app's own
 * package.
 */
package jp.co.evbelio.android.plus_making_christmas;

public class HomeInstallCheckActivity
	extends jp.co.evbelio.android.plus_theme.HomeInstallCheckActivity {
}
