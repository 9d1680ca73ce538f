/*
 * Lists the flash coupons held by the shared FileDownloaderCodiciFlash. onAttach registers the
 * fragment, asks for the data and starts a half-second timer that redraws the rows so the
 * countdowns move. onTaskCompleted shows either the list or an empty notice, and the scaricati
 * flag lets onCreateView show a result that arrived before the view existed. Tapping a coupon
 * opens CouponActivity with that coupon's fields.
 */
package it.ralbevel.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FlashCouponFragment extends Fragment implements OnTaskCompleted {
	private FileDownloaderCodiciFlash fdw;

	private ListView lv;
	private View noncisono;
	/**
	 * Set once a download has finished; onCreateView reads it to show a result that arrived before
	 * the views existed.
	 */
	private boolean scaricati;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_flash_coupon, container, false);
		lv = (ListView) v.findViewById(R.id.listaflashcoupon);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				FileDownloaderCodiciFlash.FlashCoupon fc = ((FlashCouponAdapter) adapterView.getAdapter()).getItem(position);

				Bundle basket = new Bundle();
				basket.putString("descrizione", fc.descrizionecodice);
				basket.putString("titolo", fc.titolo);
				basket.putString("link", fc.link);
				basket.putString("codice", fc.cod);
				basket.putLong("validoa", fc.validoa);
				basket.putLong("validoda", fc.validoda);
				basket.putBoolean("esclusivo", fc.esclusivo);
				Intent i = new Intent(FlashCouponFragment.this.getActivity(), CouponActivity.class);
				i.putExtras(basket);
				startActivity(i);
			}
		});
		// Both the list and the empty notice stay hidden until a download result decides which one
		// shows.
		lv.setVisibility(View.GONE);
		noncisono = v.findViewById(R.id.noncisonoflashc);
		noncisono.setVisibility(View.GONE);
		// A download that ended before this view existed decides now.
		if (scaricati)
			onTaskCompleted();
		return v;
	}

	Timer timer;

	TimerTask timerTask;
	/**
	 * Created with the fragment on the main thread, so posted runnables run there; the Timer
	 * thread must not touch views directly.
	 */
	final Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fdw = FileDownloaderCodiciFlash.getInstance(getActivity());
		fdw.setCallback(this, getActivity());
		fdw.getData(true);

		// Refreshes the list every half second so the countdowns stay current
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The adapter is null until the first onTaskCompleted sets one.
						if (lv.getAdapter() != null)
							((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
					}
				});
			}
		};

		// The first redraw comes after 500 ms, then every 500 ms.
		timer.schedule(timerTask, 500, 500);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancelling stops future timer runs; runnables already posted to the handler can still
		// run.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onTaskCompleted() {
		scaricati = true;
		// Without a view yet, onCreateView shows the result; a detached fragment shows nothing.
		if (lv == null || getActivity() == null)
			return;
		ArrayList<FileDownloaderCodiciFlash.FlashCoupon> coupons = fdw.getCoupons();
		// An empty coupon list shows the notice view instead.
		if (coupons.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			noncisono.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.GONE);
			noncisono.setVisibility(View.VISIBLE);
		}
		// Each completion builds a new adapter over the downloader's current coupons.
		FlashCouponAdapter fca = new FlashCouponAdapter(getActivity(), R.layout.flashcoupon_row, coupons);
		lv.setAdapter(fca);

	}


}
