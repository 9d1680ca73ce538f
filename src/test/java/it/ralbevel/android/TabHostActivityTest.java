/*
 * Robolectric tests of the tab host. There are three labelled tabs, and the selected one is drawn
 * gray while the others are light gray. The soft keyboard is hidden on a tab switch. A tap on the
 * already selected tab changes that tab's stack of child activities.
 */
package it.ralbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;

public class TabHostActivityTest extends StandInTest {

	private static int colore(TabWidget w, int i) {
		// The tab view's background must be a ColorDrawable, or the cast fails.
		return ((ColorDrawable) w.getChildAt(i).getBackground()).getColor();
	}

	@Test
	public void startShowsThreeLabelledTabsFirstSelected() {
		TabHostActivity app = avviaApp();
		TabWidget w = app.getTabWidget();
		String[] nomi = { "Contatti", "Lista", "Flash coupon" };
		assertEquals(3, w.getTabCount());
		for (int i = 0; i < 3; i++) {
			TextView label = (TextView) w.getChildTabViewAt(i).findViewById(R.id.tab_label);
			assertEquals(nomi[i], label.getText().toString());
			assertEquals(i == 0 ? Color.GRAY : Color.LTGRAY, colore(w, i));
		}
		// The static group field and the child started under RegistratiGroupActivity are the same
		// instance.
		assertSame(RegistratiGroupActivity.RegistratiGroupStack, app.getLocalActivityManager().getActivity("RegistratiGroupActivity"));
	}

	@Test
	public void switchingTabColoursItAndHidesKeyboard() {
		TabHostActivity app = avviaApp();
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first so that its hiding on the switch can be observed.
		imm.showSoftInput(app.getTabHost(), 0);
		app.getTabHost().setCurrentTab(2);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		TabWidget w = app.getTabWidget();
		assertEquals(Color.LTGRAY, colore(w, 0));
		assertEquals(Color.LTGRAY, colore(w, 1));
		assertEquals(Color.GRAY, colore(w, 2));
		assertTrue(frammento(app, "FlashCouponFragment") instanceof FlashCouponFragment);
	}

	@Test
	public void tappingListaRestartsItsRootTappingContattiOnlyWhenStacked() {
		TabHostActivity app = avviaApp();
		RegistratiGroupActivity gruppo = RegistratiGroupActivity.RegistratiGroupStack;
		FilteredListFragment radice = contatti();
		// With only its root on the stack, tapping Contatti keeps the same root fragment.
		app.getTabWidget().getChildAt(0).performClick();
		assertSame(radice, frammento(gruppo, "RegistratiGroupActivity"));

		// Pushing a shop screen deepens the stack, and a tap then brings it back to one entry with
		// a new root fragment.
		gruppo.startChildActivity("CompanyActivity", new android.content.Intent(gruppo, CompanyActivity.class).putExtra("idnegozio", 1));
		app.getTabWidget().getChildAt(0).performClick();
		assertEquals(1, gruppo.mIdList.size());
		assertNotSame(radice, frammento(gruppo, "RegistratiGroupActivity"));

		app.getTabHost().setCurrentTab(1);
		ListaGroupActivity lista = ListaGroupActivity.ListaGroupStack;
		ListaFragment prima = (ListaFragment) frammento(lista, "ListaGroupActivity");
		// Lista restarts its root on every tap, even with nothing stacked, and the new root loads
		// its three categories again.
		app.getTabWidget().getChildAt(1).performClick();
		ListaFragment dopo = (ListaFragment) frammento(lista, "ListaGroupActivity");
		assertNotSame(prima, dopo);
		assertEquals(1, lista.mIdList.size());
		attendi(() -> dopo.lv.getAdapter() != null && dopo.lv.getAdapter().getCount() == 3);
	}
}
