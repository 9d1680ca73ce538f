package it.ralbevel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: the app runs against the stand-in of stubs/, and its downloads run on
 * background threads, so a test runs the main looper until what it waits for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	@BeforeClass
	public static void avviaStandIn() throws IOException {
		WebServiceStandIn.avvia();
	}

	static void attendi(BooleanSupplier condizione) {
		// Ten seconds in all; past that the assertion fails the test.
		long fine = System.currentTimeMillis() + 10000;
		while (!condizione.getAsBoolean()) {
			assertTrue("not reached in time", System.currentTimeMillis() < fine);
			// Both steps are needed: idling runs what background threads posted to the main
			// looper, and the sleep gives those threads time to run.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static final String PORTA = System.getProperty("http.proxyPort");

	/** Points the app's hosts at the stand-in, or at a closed port, where every download fails. */
	static void rete(boolean accesa) throws IOException {
		// Port 0 gets a free port, which is closed at once, so connections to it are refused and
		// downloads fail quickly.
		ServerSocket chiusa = new ServerSocket(0);
		chiusa.close();
		System.setProperty("http.proxyPort", accesa ? PORTA : String.valueOf(chiusa.getLocalPort()));
	}

	/** Waits until the downloads started so far have ended and the main looper has shown them. */
	static void scaricamentiFiniti() {
		AtomicBoolean fatto = new AtomicBoolean();
		// The serial executor runs tasks one at a time in order, so this marker runs only after
		// every AsyncTask queued before it; the final idle then runs their results.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> fatto.set(true));
		attendi(fatto::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app at its launcher and waits until its first tab, Contatti, has its shops. */
	static TabHostActivity avviaApp() {
		TabHostActivity app = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		attendi(() -> contatti().adapter != null);
		return app;
	}

	static FilteredListFragment contatti() {
		return (FilteredListFragment) frammento(RegistratiGroupActivity.RegistratiGroupStack, "RegistratiGroupActivity");
	}

	/** The fragment that the child activity started under id shows. */
	static Fragment frammento(ActivityGroup gruppo, String id) {
		// Each group starts its screens as child activities, and the fragment is the one placed in
		// android.R.id.content.
		Activity host = gruppo.getLocalActivityManager().getActivity(id);
		return host.getFragmentManager().findFragmentById(android.R.id.content);
	}
}
