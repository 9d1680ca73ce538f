/*
 * Turns the launching component's class name into a fragment and adds it as the whole screen's
 * content.
 */
package it.ralbevel.android;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Shows a fragment started by an Intent: the manifest's activity-aliases named after the fragment
 * classes lead here, and the launching component's class name names the fragment.
 */
public class FragmentHostActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = Fragment.instantiate(this, getComponentName().getClassName());
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
