/*
 * Publishes itself in a static field so TabHostActivity can reset its child stack, then starts
 * ListaFragment as its first child.
 */
package it.ralbevel.android;

import android.content.Intent;
import android.os.Bundle;

public class ListaGroupActivity extends AnimatedActivity {

	public static ListaGroupActivity ListaGroupStack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListaGroupStack = this;
		startChildActivity("ListaGroupActivity", new Intent(this, ListaFragment.class));
	}

}
