package it.ralbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Document;

public class ShopListsTest extends StandInTest {

	/**
	 * Starts the category list with the two extras it reads, then waits until its adapter exists.
	 */
	private static FilteredListActivity categoria(String nome, int id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FilteredListActivity.class)
				.putExtra("categoryname", nome).putExtra("categoryid", id);
		FilteredListActivity a = Robolectric.buildActivity(FilteredListActivity.class, i).setup().get();
		attendi(() -> a.adapter != null);
		return a;
	}

	private static String testo(View riga, int id) {
		return ((TextView) riga.findViewById(id)).getText().toString();
	}

	private static Intent avviata() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Pulls the list, online or not, and waits until it has been reloaded. */
	private static void tira(SwipeRefreshLayout s, SwipeRefreshLayout.OnRefreshListener lista, boolean accesa) throws IOException {
		// Does by hand what a pull does: sets the spinner going and calls the listener. The list
		// must stop the spinner whether the reload succeeds or fails, or the wait times out.
		rete(accesa);
		s.setRefreshing(true);
		lista.onRefresh();
		attendi(() -> !s.isRefreshing());
		scaricamentiFiniti();
	}

	@Test
	public void contattiListsEveryShopWithImageNameAndCategory() {
		avviaApp();
		FilteredListFragment f = contatti();
		assertEquals(5, f.adapter.getCount());
		View riga = f.adapter.getView(2, null, f.lv);
		assertEquals("Tecno Point", testo(riga, R.id.option_text));
		assertEquals("Elettronica", testo(riga, R.id.category_text));
		ImageView immagine = (ImageView) riga.findViewById(R.id.option_icon);
		// The image loads asynchronously, so the test waits for the drawable rather than asserting
		// at once.
		attendi(() -> immagine.getDrawable() != null);

		// The app closed while the shops load.
		ActivityController<TabHostActivity> chiusa = Robolectric.buildActivity(TabHostActivity.class).create().start();
		FilteredListFragment caricando = contatti();
		chiusa.stop().destroy();
		scaricamentiFiniti();
		// A list whose screen was destroyed before its shops arrived keeps a null adapter.
		assertNull(caricando.adapter);
	}

	@Test
	public void searchKeepsMatchingRowsAlignedIgnoringCase() {
		avviaApp();
		FilteredListFragment f = contatti();
		// Search matches shop names only, as a case-insensitive substring: ELETT keeps Elettro
		// Verdi but not Tecno Point, whose category is Elettronica. The image URL and category
		// lists are filtered in step with the names.
		f.inputSearch.setText("ELETT");
		assertEquals(1, f.adapter.getCount());
		assertEquals("Elettro Verdi", f.adapter.getItem(0).getNome());
		assertTrue(f.adapter.getmUrl().get(0).endsWith("/elettro-verdi.png"));
		assertEquals("Elettronica", f.adapter.getmCategories().get(0));
		// Clearing the search brings back all five rows, and a text that no name contains leaves
		// none.
		f.inputSearch.setText("");
		assertEquals(5, f.adapter.getCount());
		f.inputSearch.setText("nessuno");
		assertEquals(0, f.adapter.getCount());
	}

	@Test
	public void containsIgnoreCaseScansEveryPosition() {
		// Both list classes have their own containsIgnoreCase; the loop runs the same cases on
		// each.
		for (boolean frammento : new boolean[] { true, false }) {
			java.util.function.BiPredicate<String, String> c = frammento
					? FilteredListFragment::containsIgnoreCase : FilteredListActivity::containsIgnoreCase;
			assertTrue(c.test("Amazon", "ZON"));
			assertTrue(c.test("Moda Rossi", "mODA"));
			// An empty needle is found in any text. A needle longer than the text, or one running
			// past its end like pointe in Tecno Point, is not.
			assertTrue(c.test("Casa", ""));
			assertFalse(c.test("Casa", "Casa Bella"));
			assertFalse(c.test("Tecno Point", "pointe"));
		}
	}

	@Test
	public void pullReloadsEitherListAndStopsTheSpinner() throws IOException {
		ActivityController<TabHostActivity> app = Robolectric.buildActivity(TabHostActivity.class).setup();
		attendi(() -> contatti().adapter != null);
		FilteredListFragment f = contatti();
		try {
			// Offline first: the spinner stops and the rows of the last download stay.
			for (boolean accesa : new boolean[] { false, true }) {
				tira(f.swipeRefreshLayout, f, accesa);
				// Row 4 stays Casa Bella after both the failed and the successful pull.
				assertEquals("Casa Bella", f.adapter.getItem(4).getNome());
			}
			// The app closed during a pull.
			f.onRefresh();
			// The pull's result then reaches a destroyed screen, and scaricamentiFiniti makes it
			// arrive before the test goes on.
			app.pause().stop().destroy();
			scaricamentiFiniti();

			FilteredListActivity a = categoria("Abbigliamento", 1);
			for (boolean accesa : new boolean[] { false, true }) {
				tira(a.swipeRefreshLayout, a, accesa);
				// Abbigliamento, id 1, keeps two shops after both pulls.
				assertEquals(2, a.adapter.getCount());
			}
		} finally {
			rete(true);
		}
	}

	@Test
	public void listaShowsCategoriesAndOpensOne() {
		TabHostActivity app = avviaApp();
		app.getTabHost().setCurrentTab(1);
		ListaFragment f = (ListaFragment) frammento(ListaGroupActivity.ListaGroupStack, "ListaGroupActivity");
		attendi(() -> f.lv.getAdapter() != null);
		assertEquals(3, f.lv.getAdapter().getCount());
		View riga = f.lv.getAdapter().getView(1, null, f.lv);
		assertEquals("Elettronica", testo(riga, R.id.option_text));
		assertTrue(((ImageView) riga.findViewById(R.id.option_icon)).getDrawable() != null);
		// getNextStartedActivity removes what it returns, so this clears any intent left from
		// startup before the click.
		avviata();
		f.lv.performItemClick(riga, 1, 1);
		Intent i = avviata();
		assertEquals(FilteredListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Elettronica", i.getStringExtra("categoryname"));
		// The -1 default would show a missing extra; Elettronica is category 2.
		assertEquals(2, i.getIntExtra("categoryid", -1));
	}

	@Test
	public void categoryListsItsShopsUnderItsName() {
		FilteredListActivity a = categoria("Elettronica", 2);
		assertEquals("Elettronica", a.getTitle().toString());
		assertEquals(2, a.adapter.getCount());
		assertEquals("Tecno Point", a.adapter.getItem(0).getNome());
		assertEquals("Elettro Verdi", a.adapter.getItem(1).getNome());
		a.inputSearch.setText("verdi");
		// getmStrings holds the filtered names, so the search leaves one.
		assertEquals(Arrays.asList("Elettro Verdi"), a.adapter.getmStrings());
	}

	@Test
	public void tappingAShopOpensItsScreen() {
		avviaApp();
		FilteredListFragment f = contatti();
		// Position 4 is Casa Bella, which carries shop id 5.
		f.lv.performItemClick(null, 4, 4);
		Intent i = avviata();
		assertEquals(5, i.getIntExtra("idnegozio", -1));
		CompanyActivity c = Robolectric.buildActivity(CompanyActivity.class, i).setup().get();
		// CompanyActivity sets its title only when its download ends, so the test waits on the
		// title.
		attendi(() -> "Casa Bella".equals(c.getTitle().toString()));
		assertEquals("Casa Bella", testo(c.findViewById(android.R.id.content), R.id.option_text));
		assertEquals("Casa e giardino", testo(c.findViewById(android.R.id.content), R.id.category_text));
		ImageView immagine = (ImageView) c.findViewById(R.id.option_icon);
		attendi(() -> immagine.getDrawable() != null);

		FilteredListActivity a = categoria("Elettronica", 2);
		a.inputSearch.setText("verdi");
		ListView lv = a.getListView();
		// After the filter, position 0 is Elettro Verdi with id 4: the click follows the filtered
		// row, not the unfiltered one.
		lv.performItemClick(null, 0, 0);
		assertEquals(4, avviata().getIntExtra("idnegozio", -1));
	}

	@Test
	public void shopsFeedIsSavedAndRead() {
		FileDownloader fd = FileDownloader.getInstance(RuntimeEnvironment.getApplication());
		boolean[] fatto = { false };
		// The callback flags the end of the download, which getData starts.
		fd.setCallback(() -> fatto[0] = true, RuntimeEnvironment.getApplication());
		fd.getData(false);
		attendi(() -> fatto[0]);
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("ralbevel.xml");
		assertTrue(file.length() > 0);
		assertEquals(5, fd.getCompanies().size());
		assertEquals(2, fd.getCompanies("Elettronica").size());
		assertEquals(Arrays.asList("Abbigliamento", "Elettronica", "Casa e giardino"), fd.getCategories());
	}

	@Test
	public void xmlParserGivesEmptyResultsOnMissingInput() {
		XMLParser p = new XMLParser();
		// Both null and unclosed XML give an empty document, so the lookup finds no elements.
		assertEquals(0, p.getDomElement(null).getElementsByTagName("azienda").getLength());
		assertEquals(0, p.getDomElement("<aziende><azienda>").getElementsByTagName("azienda").getLength());
		Document d = p.getDomElement("<aziende><azienda><nome>Casa Bella</nome></azienda></aziende>");
		org.w3c.dom.Element azienda = (org.w3c.dom.Element) d.getElementsByTagName("azienda").item(0);
		assertEquals("Casa Bella", p.getValue(azienda, "nome"));
		// A tag the element lacks gives "".
		assertEquals("", p.getValue(azienda, "categoria"));
	}
}
