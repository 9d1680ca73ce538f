/*
 * startChildActivity starts a child through the local activity manager under the given id. When a
 * window comes back, it appends the id and intent to the two parallel lists and adds the window's
 * decor view to the animator as its last, displayed child. onCreate must have run first, since it
 * creates the animator.
 */
package it.ralbevel.android;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ViewAnimator;

import java.util.ArrayList;

/**
 * A tab's stack of child activities: mIdList and mIntents hold each child's id and intent, and
 * mAnimator shows each child's window.
 */
public class AnimatedActivity extends ActivityGroup {

	public ArrayList<String> mIdList = new ArrayList<String>();
	public ArrayList<Intent> mIntents = new ArrayList<Intent>();
	public ViewAnimator mAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAnimator = new ViewAnimator(this);
		setContentView(mAnimator);
	}

	public void startChildActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id, intent);
		// A null window adds nothing, so the lists and the animator's children stay the same
		// length.
		if (window != null) {
			mIdList.add(id);
			mIntents.add(intent);
			mAnimator.addView(window.getDecorView());
			mAnimator.setDisplayedChild(mAnimator.getChildCount() - 1);
		}
	}
}
