/*
 * Draws one flash coupon per row, choosing title and time text by comparing the coupon's validoda
 * and validoa millisecond timestamps with the current clock: active coupons show their title and
 * validity range, coupons not yet started show a placeholder title and a countdown, and expired
 * ones show "Scaduto".
 */
package it.ralbevel.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class FlashCouponAdapter extends ArrayAdapter<FileDownloaderCodiciFlash.FlashCoupon> {
	public FlashCouponAdapter(Context context, int resource, List<FileDownloaderCodiciFlash.FlashCoupon> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long currenttime=System.currentTimeMillis();
		if(convertView == null) {
			// The context must be an Activity, since its layout inflater is used for new rows.
			convertView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.flashcoupon_row,parent,false);
		}
		FileDownloaderCodiciFlash.FlashCoupon fc=getItem(position);
		TextView titolo=(TextView)convertView.findViewById(R.id.flashcoupon_titolo);
		// A coupon is active when validoda <= now <= validoa, both ends included.
		if(fc.validoda <= currenttime && fc.validoa >= currenttime) {
			titolo.setText(fc.titolo);
		} else {
			titolo.setText("FlashCoupon in attivazione");
		}
		TextView tempo=(TextView)convertView.findViewById(R.id.texttempo);
		// Pattern letter kk gives hours from 1 to 24.
		SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy kk:mm");
		if(fc.validoda <= currenttime && fc.validoa >= currenttime) {
			tempo.setText("Valido dal " + sdf.format(new Date(fc.validoda)) + " al " + sdf.format(new Date(fc.validoa)));

		}
		else if (currenttime < fc.validoa) {
			// Counts down in whole seconds to the start: 90061000 ms becomes 90061 s, which is 1
			// day, 3661 s, which is 1 hour, 61 s, which is 1 minute and 1 second, shown as
			// "01:01:01:01".
			long temporimanente = (fc.validoda - currenttime) / 1000;
			long giorno = temporimanente / 86400;
			temporimanente = temporimanente % 86400;
			long ore = temporimanente / 3600;
			temporimanente = temporimanente % 3600;
			long minuti = temporimanente / 60;
			temporimanente = temporimanente % 60;
			long secondi = temporimanente;

			tempo.setText(String.format("Disponibile fra %02d:%02d:%02d:%02d", giorno, ore, minuti, secondi));

		} else {
			tempo.setText("Scaduto");

		}
		return convertView;
	}
}
