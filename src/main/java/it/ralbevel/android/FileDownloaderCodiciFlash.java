/*
 * Downloads the flash coupon XML, caches it in a private app file and parses each codice element
 * into a FlashCoupon. The flow matches FileDownloader: a shared instance comes from getInstance
 * and setCallback sets the listener and current Context. getData then downloads off the main
 * thread and rebuilds the list from the cached file on the main thread before the callback fires,
 * after which getCoupons returns that list.
 */
package it.ralbevel.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileDownloaderCodiciFlash {
	
	private static FileDownloaderCodiciFlash instance = null;
	private OnTaskCompleted callback;
	Document doc;
	NodeList nl;
	ArrayList<FlashCoupon> coupons;
	XMLParser parser;

	Context context;

	/**
	 * One parsed coupon; validoa and validoda hold epoch milliseconds parsed from the tags of the
	 * same names.
	 */
	static class FlashCoupon {
		public boolean flash;
		public boolean esclusivo;
		public String titolo;
		public String cod;
		public String link;
		public String descrizionecodice;
		public long validoa;
		public long validoda;
	}
	
	/**
	 * As with FileDownloader, only the first Context is kept until setCallback replaces it.
	 */
	public static FileDownloaderCodiciFlash getInstance(Context ctx) {
		if (instance == null){
			System.out.println("init");
			instance = new FileDownloaderCodiciFlash(ctx);
		}
		return instance;
	}

	public FileDownloaderCodiciFlash(Context ctx) {
		context = ctx;
		coupons = new ArrayList<FlashCoupon>();
	}
	public void setCallback(OnTaskCompleted callback,Context ctx){
		context = ctx;
		this.callback = callback;
	}

	public void getData(Boolean dialog) {
		final ProgressDialog pdialog = new ProgressDialog(context);
		if(dialog){
			pdialog.setCancelable(true);
			pdialog.setMessage("Caricamento...");
			pdialog.show();
		}
		new  AsyncTask<Void, String, Boolean>() {

			XMLParser parser = new XMLParser();

			// Returns false on a null download or a write error; the cached file changes only when
			// XML arrives.
			protected Boolean doInBackground(Void... params) {
				Boolean b = false;
				String xml = parser.getXmlFromUrl("http://www.coupon-shop.example/xml_flash.aspx");
				if(xml!=null) {
					b = true;
					String filename = "codiciflash.xml";
					try {
						FileOutputStream outputStream;
						outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
						outputStream.write(xml.getBytes("UTF-8"));
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
						b = false;
					}
				}
				return b;
			}

			protected void onPostExecute(Boolean success) {
				// Rebuilt from the cached file even after a failed download, so the previous
				// coupons stay available.
				coupons = new ArrayList<FlashCoupon>();

				String xml = readFile();
				parser = new XMLParser();
				doc = parser.getDomElement(xml);
				nl = doc.getElementsByTagName("codice");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					FlashCoupon fc = new FlashCoupon();
					// Flags are true only for the exact text SI; any other value, including a
					// different case, gives false.
					fc.flash = parser.getValue(e, "flash").equals("SI");
					fc.esclusivo = parser.getValue(e, "esclusivo").equals("SI");
					fc.titolo = parser.getValue(e, "titolo");
					fc.cod = parser.getValue(e, "cod");
					fc.descrizionecodice = parser.getValue(e, "descrizionecodice");
					fc.link = parser.getValue(e, "link");
					// Parses month before day, with 24-hour kk hours, in the device's default time
					// zone.
					SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy kk:mm");
					try {
						fc.validoa = formatter.parse(parser.getValue(e, "validoa")).getTime();
					} catch (ParseException e1) {
						// An unparsable date becomes 1, one millisecond after the epoch, so
						// comparisons with the current time treat it as long past.
						fc.validoa=1;
						e1.printStackTrace();
					}
					try {
						fc.validoda = formatter.parse(parser.getValue(e, "validoda")).getTime();
					} catch (ParseException e1) {
						fc.validoda=1;
						e1.printStackTrace();
					}
					coupons.add(fc);
					System.err.println(fc.titolo);
				}
				// The callback runs first, then the progress dialog closes, then a retry alert
				// appears only if the download failed and dialog was requested.
				if(callback!=null)
					callback.onTaskCompleted();
				if (pdialog.isShowing())
					pdialog.dismiss();
				if(!success && dialog)
					showAlert("Ops!", "Errore nello scaricamento del file");
			}
		}.execute();
	}

	public void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Riprova", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Retry runs getData(true), so the progress dialog and any failure alert show
				// again.
				getData(true);
			}
		});
		AlertDialog dialog = builder.show();
		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}


	/**
	 * Byte-per-char read of the same file, with no UTF-8 decoding.
	 */
	public String readFile_old() {
		String s = null;
		File file = context.getFileStreamPath("codiciflash.xml");
		if(file.exists()){
			try {
				StringBuilder builder = new StringBuilder();
				FileInputStream fis = new FileInputStream(file);
				int ch;
				while((ch = fis.read()) != -1){
					builder.append((char)ch);
				}
				fis.close();
				s = builder.toString();	            
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	
	/**
	 * Null when the file is absent or unreadable; joined lines lose their line breaks.
	 */
	public String readFile() {
	    String s = null;
		File file = context.getFileStreamPath("codiciflash.xml");
	    if(file.exists()){
	        try {
	        	FileInputStream fis = new FileInputStream(file);
	            InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");
	            BufferedReader br = new BufferedReader(inputStreamReader);
	            StringBuilder sb = new StringBuilder();
	            String line;
	            while ((line = br.readLine()) != null) {
	                sb.append(line);
	            }
	            br.close();
	            return sb.toString();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return s;
	}
	

	public ArrayList<FlashCoupon> getCoupons() {
		return coupons;
	}
	
}
