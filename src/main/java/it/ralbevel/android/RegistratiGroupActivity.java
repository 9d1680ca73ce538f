/*
 * Publishes itself in a static field for TabHostActivity's tab reset, then starts
 * FilteredListFragment as its first child.
 */
package it.ralbevel.android;

import android.content.Intent;
import android.os.Bundle;

public class RegistratiGroupActivity extends AnimatedActivity {

	public static RegistratiGroupActivity RegistratiGroupStack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegistratiGroupStack = this;
		startChildActivity("RegistratiGroupActivity", new Intent(this, FilteredListFragment.class));
	}

}
