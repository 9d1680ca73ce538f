/*
 * Five shadow classes that Robolectric applies by their @Implements targets. Four declare no
 * @Implementation method and so intercept nothing. The fifth answers one static check with a fixed
 * value.
 */
package it.ralbevel.android;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-ins of the host, registered in robolectric.properties: they replace Robolectric's own
 * shadows of the tab and activity-group classes with empty ones, so that the real Android code
 * runs, and answer that no intent is an SDK sandbox's, as Robolectric has no SDK sandbox.
 */
public class HostShadows {

	/**
	 * Robolectric expects a shadow to extend the shadow of its class's superclass, hence
	 * ShadowViewGroup here and ShadowActivity below.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/**
	 * Named by string and marked as not in the SDK, because the class is not part of the public
	 * Android API the tests compile against.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is answered as not a sandbox one, so activity starts take the ordinary
			// path.
			return false;
		}
	}
}
