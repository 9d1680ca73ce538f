/*
 * Shows one coupon passed in through Intent extras and switches the screen between states by the
 * current time: before the validity window (replacement title and a CountdownView to the start),
 * inside it (dates, description and offer button) and after it (an expired label). onCreate reads
 * the extras, hides the state-dependent views and runs update once; while resumed, a Timer calls
 * update every 500 ms through the main-thread Handler. The offer button either opens the link
 * directly or, when a code exists, asks first, then posts a notification, copies the code and
 * opens the link.
 */
package it.ralbevel.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class CouponActivity extends Activity {

	String codice;
	String link;
	String descrizione;
	String titolo;
	/**
	 * Window bounds in epoch milliseconds; -1, the default when an extra is missing, turns off the
	 * time-based states.
	 */
	long validoda;
	long validoa;
	private TextView descrizioneView;
	private TextView titoloView;
	private TextView testovalidita;


	Timer timer;
	TimerTask timerTask;
	/**
	 * Created on the main thread, so runnables posted from the Timer thread run where views may be
	 * touched.
	 */
	final Handler handler = new Handler();
	private boolean esclusivo;
	private ImageView exclusiveview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);

		Bundle gotbasket = getIntent().getExtras();
		setTitle(gotbasket.getString("titolo"));
		titolo = gotbasket.getString("titolo");
		descrizione = gotbasket.getString("descrizione");
		link = gotbasket.getString("link");
		codice = gotbasket.getString("codice");
		validoa = gotbasket.getLong("validoa", -1);
		validoda = gotbasket.getLong("validoda", -1);
		esclusivo = gotbasket.getBoolean("esclusivo",false);
		descrizioneView = (TextView) findViewById(R.id.descrizione);
		descrizioneView.setText(Html.fromHtml(descrizione));
		descrizioneView.setVisibility(View.GONE);
		System.err.println("esclusivo="+esclusivo);
		titoloView = (TextView) findViewById(R.id.titolo);
		titoloView.setText(titolo);
		titoloView.setVisibility(View.GONE);
		Button offerta = (Button) findViewById(R.id.button1);
		CountdownView cv = (CountdownView) findViewById(R.id.countdown);
		TextView testovalidita = (TextView) findViewById(R.id.couponvalido);
		exclusiveview = (ImageView) findViewById(R.id.imgexclusive);
		
		if(esclusivo==false) {
			exclusiveview.setVisibility(View.GONE);
		}
		
		offerta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A non-empty code goes through the confirmation dialog, which copies it; with an
				// empty code the link opens at once.
				if(codice.length()>0)
					showAlert();
				else {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(link));
					startActivity(i);
				}
			}
		});

		testovalidita.setVisibility(View.VISIBLE);
		cv.setVisibility(View.GONE);
		offerta.setVisibility(View.GONE);

		// Run once now so the right state shows before the first timer tick.
		update();

	}


	@Override
	protected void onResume() {
		super.onResume(); 

		// Cancel any earlier timer so two never post updates at the same time.
		if(timer!=null)
			timer.cancel();

		timer = new Timer();

		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						update();
					}
				});
			}
		};
		// First run after 500 ms, then every 500 ms, which keeps the one-second countdown current.
		timer.schedule(timerTask, 500, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop ticking while in the background; onResume builds a new Timer because a cancelled
		// one cannot schedule again.
		timer.cancel();
		timer=null;
	}

	
	private void update() {
		long current = System.currentTimeMillis();
		Button offerta = (Button) findViewById(R.id.button1);
		CountdownView cv = (CountdownView) findViewById(R.id.countdown);
		testovalidita = (TextView) findViewById(R.id.couponvalido);

		// kk gives hours 1-24, so midnight prints as 24.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm");

		if(validoa>-1 && validoda>-1) {
			if(current<=validoa && current>=validoda) {
				this.setTitle(titolo);
				titoloView.setText(titolo);
				testovalidita.setText("Valido dal "+sdf.format(new Date(validoda))+" al "+sdf.format(new Date(validoa)));
				testovalidita.setVisibility(View.VISIBLE);
				cv.setVisibility(View.GONE);
				offerta.setVisibility(View.VISIBLE);
				descrizioneView.setVisibility(View.VISIBLE);
				exclusiveview.setVisibility(View.VISIBLE);
			} else {
				// Outside the window and before validoa means, when validoda is not after validoa,
				// that the start has not arrived yet, so the countdown shows validoda minus now;
				// 90061000 ms left shows as 01 01 01 01.
				if(current<validoa) {
					this.setTitle("FlashCoupon in attivazione");
					titoloView.setText("FlashCoupon in attivazione");
					exclusiveview.setVisibility(View.GONE);
					cv.setCountDown(validoda-current);
					testovalidita.setVisibility(View.GONE);
					cv.setVisibility(View.VISIBLE);
					offerta.setVisibility(View.GONE);
					descrizioneView.setVisibility(View.GONE);
					exclusiveview.setVisibility(View.GONE);
				} else {
					testovalidita.setText("Scaduto");
					testovalidita.setVisibility(View.VISIBLE);
					cv.setVisibility(View.GONE);
					offerta.setVisibility(View.GONE);
					descrizioneView.setVisibility(View.GONE);
				}
			}
		} else {
			// Without both bounds the coupon counts as always available: offer button shown, no
			// dates and no countdown.
			testovalidita.setVisibility(View.GONE);
			cv.setVisibility(View.GONE);
			offerta.setVisibility(View.VISIBLE);
		}
		
		// Runs after every branch, so esclusivo alone decides the badge's final visibility,
		// whatever the branches set.
		if(esclusivo==true)
			exclusiveview.setVisibility(View.VISIBLE);
		else
			exclusiveview.setVisibility(View.GONE);
		
		titoloView.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * The positive choice does notification, clipboard and browser in that order; Annulla has no
	 * listener and only closes the dialog.
	 */
	public void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle("");
		builder.setMessage("Stai per essere indirizzato sul sito del negozio. Il codice sconto è stato copiato negli appunti, incollalo quando richiesto prima di concludere l'ordine.");
		builder.setNegativeButton("Annulla", null);
		builder.setPositiveButton("Prosegui", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendNotification(titolo, "CODICE: "+codice);
				setClipboard(CouponActivity.this, codice);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(link));
				startActivity(i);
			}
		});
		AlertDialog dialog = builder.show();
		// The message view exists only after show has built the dialog, so the centring must
		// follow show.
		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	private void sendNotification(String title, String coupon) {

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(link));
		// Tapping the notification opens the same link as the offer button.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder b = new NotificationCompat.Builder(this);
		// The later setDefaults call replaces the earlier DEFAULT_ALL, leaving lights and sound as
		// the defaults.
		b.setAutoCancel(true)        
		.setDefaults(NotificationCompat.DEFAULT_ALL)
		.setWhen(System.currentTimeMillis())
		.setSmallIcon(R.drawable.ic_launcher)
		.setTicker("BuoniSconto")
		.setContentTitle(title)
		.setContentText(coupon)
		.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
		.setContentIntent(contentIntent)
		.setContentInfo("Info");

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Fixed id 1: each new coupon notification replaces the previous one.
		notificationManager.notify(1, b.build());
	}

	private void setClipboard(Context context, String text) {
		// Below API 11 only the older text ClipboardManager exists; later versions take a ClipData
		// labelled "Copied Text".
		if(android.os.Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) 
					getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text); 
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
					getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
			clipboard.setPrimaryClip(clip);
		}
	}

}
