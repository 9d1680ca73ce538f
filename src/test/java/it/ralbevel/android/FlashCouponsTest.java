package it.ralbevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FlashCouponsTest extends StandInTest {

	/**
	 * Tab index 2 is Flash coupon, whose fragment sits under the child id FlashCouponFragment; the
	 * wait ends once its list has an adapter.
	 */
	private static FlashCouponFragment flashTab() {
		TabHostActivity app = avviaApp();
		app.getTabHost().setCurrentTab(2);
		FlashCouponFragment f = (FlashCouponFragment) frammento(app, "FlashCouponFragment");
		attendi(() -> lista(f).getAdapter() != null);
		return f;
	}

	private static ListView lista(FlashCouponFragment f) {
		return (ListView) f.getView().findViewById(R.id.listaflashcoupon);
	}

	private static String riga(FlashCouponFragment f, int posizione, int id) {
		ListView lv = lista(f);
		// Builds the row's view anew with no convertView, so the text is what getView gives for
		// that position now.
		return ((TextView) lv.getAdapter().getView(posizione, null, lv).findViewById(id)).getText().toString();
	}

	private static CouponActivity apri(FlashCouponFragment f, int posizione) {
		// The click only records the started intent; Robolectric does not launch it, so the test
		// builds CouponActivity from that intent itself.
		lista(f).performItemClick(null, posizione, posizione);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(CouponActivity.class, i).setup().get();
	}

	private static int visibile(CouponActivity c, int id) {
		return c.findViewById(id).getVisibility();
	}

	private static String testo(CouponActivity c, int id) {
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	/** The latest alert, when it is the "Ops!" of a failed download: a ProgressDialog is an alert too. */
	private static AlertDialog ops() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null title into the text "null", so an untitled dialog never
		// matches.
		return d != null && "Ops!".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	@Test
	public void flashTabListsCouponsByValidityAndRedraws() {
		FlashCouponFragment f = flashTab();
		assertEquals(View.VISIBLE, lista(f).getVisibility());
		assertEquals(View.GONE, f.getView().findViewById(R.id.noncisonoflashc).getVisibility());
		assertEquals("Sconto 20% Moda Rossi", riga(f, 0, R.id.flashcoupon_titolo));
		assertEquals("Valido dal 01/01/2020 10:00 al 31/12/2099 10:00", riga(f, 0, R.id.texttempo));
		assertEquals("FlashCoupon in attivazione", riga(f, 2, R.id.flashcoupon_titolo));
		// The countdown has at least two digits before the first colon, then three two-digit
		// fields, e.g. Disponibile fra 12:03:45:09.
		assertTrue(riga(f, 2, R.id.texttempo).matches("Disponibile fra \\d{2,}:\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Scaduto", riga(f, 3, R.id.texttempo));

		// A one-element array lets the anonymous observer change the count.
		int[] ridisegni = { 0 };
		lista(f).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				ridisegni[0]++;
			}
		});
		// Waiting for two changes shows the adapter keeps being notified after the list is first
		// filled.
		attendi(() -> ridisegni[0] >= 2);

		// The app closed while the coupons load.
		ActivityController<TabHostActivity> chiusa = Robolectric.buildActivity(TabHostActivity.class).create().start();
		chiusa.get().getTabHost().setCurrentTab(2);
		// The tab's download is still running when the screen is destroyed. scaricamentiFiniti
		// then delivers its result on the main looper, so an exception raised there reaches this
		// test.
		chiusa.stop().destroy();
		scaricamentiFiniti();
	}

	@Test
	public void failedDownloadShowsNoCouponsAndRetries() throws Exception {
		TabHostActivity app = avviaApp();
		// With the network off, the tab's download fails and the Ops! dialog appears.
		rete(false);
		try {
			app.getTabHost().setCurrentTab(2);
			FlashCouponFragment f = (FlashCouponFragment) frammento(app, "FlashCouponFragment");
			attendi(() -> ops() != null);
			assertEquals(View.GONE, lista(f).getVisibility());
			assertEquals(View.VISIBLE, f.getView().findViewById(R.id.noncisonoflashc).getVisibility());

			// A feed kept from an earlier download with dates that do not parse: they fall back to 1.
			FileOutputStream vecchio = f.getActivity().openFileOutput("codiciflash.xml", Context.MODE_PRIVATE);
			vecchio.write("<codici><codice><titolo>Vecchio</titolo><validoda>ieri</validoda><validoa>oggi</validoa></codice></codici>".getBytes("UTF-8"));
			vecchio.close();
			AlertDialog primo = ops();
			primo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The positive button retries, and with the network still off it fails again. So the
			// wait is for a second Ops! dialog, by which time the coupons are read from the kept
			// file.
			attendi(() -> ops() != null && ops() != primo);
			FileDownloaderCodiciFlash.FlashCoupon vecchioCoupon = FileDownloaderCodiciFlash.getInstance(f.getActivity()).getCoupons().get(0);
			// Both fallback values of 1 make the coupon expired, so its row reads Scaduto.
			assertEquals(1, vecchioCoupon.validoda);
			assertEquals(1, vecchioCoupon.validoa);
			assertEquals("Scaduto", riga(f, 0, R.id.texttempo));

			rete(true);
			ops().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			attendi(() -> FileDownloaderCodiciFlash.getInstance(f.getActivity()).getCoupons().size() == 4);
			assertEquals(View.VISIBLE, lista(f).getVisibility());
		} finally {
			// Restores the proxy port, which every test in the JVM shares, even when an assertion
			// fails.
			rete(true);
		}
	}

	@Test
	public void activeCouponWithCodeNotifiesCopiesAndOpensLink() {
		FlashCouponFragment f = flashTab();
		CouponActivity c = apri(f, 0);
		assertEquals("Sconto 20% Moda Rossi", testo(c, R.id.titolo));
		assertEquals("20% su tutto il negozio", testo(c, R.id.descrizione).trim());
		assertEquals("Valido dal 01/01/2020 10:00 al 31/12/2099 10:00", testo(c, R.id.couponvalido));
		// Row 0 has a code, so the use button and the exclusive badge show and the countdown stays
		// hidden.
		assertEquals(View.VISIBLE, visibile(c, R.id.button1));
		assertEquals(View.VISIBLE, visibile(c, R.id.imgexclusive));
		assertEquals(View.GONE, visibile(c, R.id.countdown));

		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		c.findViewById(R.id.button1).performClick();
		// The negative answer of the confirmation posts no notification and opens nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertNull(shadowOf(c).getNextStartedActivity());

		c.findViewById(R.id.button1).performClick();
		// The positive answer posts a notification with the title and code, copies the code to the
		// clipboard and opens the shop's page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Sconto 20% Moda Rossi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("CODICE: ROSSI20", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ClipboardManager clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ROSSI20", clip.getPrimaryClip().getItemAt(0).getText().toString());
		Intent link = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.shop-deals.example/negozi/1", link.getDataString());
	}

	@Test
	public void couponScreenFollowsValidity() {
		FlashCouponFragment f = flashTab();

		// Row 1 has no code: no badge is shown, and its button opens the link at once, with no
		// dialog.
		CouponActivity senzaCodice = apri(f, 1);
		assertEquals(View.GONE, visibile(senzaCodice, R.id.imgexclusive));
		senzaCodice.findViewById(R.id.button1).performClick();
		assertEquals("http://www.shop-deals.example/negozi/3", shadowOf(senzaCodice).getNextStartedActivity().getDataString());

		// A coupon not yet valid shows the countdown and hides both the button and the validity
		// text.
		CouponActivity futuro = apri(f, 2);
		assertEquals("FlashCoupon in attivazione", testo(futuro, R.id.titolo));
		assertEquals(View.VISIBLE, visibile(futuro, R.id.countdown));
		assertEquals(View.GONE, visibile(futuro, R.id.button1));
		assertEquals(View.GONE, visibile(futuro, R.id.couponvalido));

		// An expired coupon shows Scaduto and hides both the button and the countdown.
		CouponActivity scaduto = apri(f, 3);
		assertEquals("Scaduto", testo(scaduto, R.id.couponvalido));
		assertEquals(View.GONE, visibile(scaduto, R.id.button1));
		assertEquals(View.GONE, visibile(scaduto, R.id.countdown));
	}
}
