/*
 * Downloads an XML list of companies, caches it in a private app file and parses it into company
 * elements and a list of distinct categories. One shared instance comes from getInstance; callers
 * set a callback and the current Context through setCallback, then call getData. getData downloads
 * on a background thread and parses the cached file back on the main thread. After the callback
 * fires, getCompanies and getCategories return the newly built lists.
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
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileDownloader {
	private static FileDownloader instance = null;
	private OnTaskCompleted callback;
	Document doc;
	NodeList nl;
	ArrayList<Element> companies;
	XMLParser parser;
	ArrayList<String> categories;
	Context context;

	/**
	 * Only the first caller's Context is kept here; setCallback must update it for later screens,
	 * since dialogs and file access use the stored context.
	 */
	public static FileDownloader getInstance(Context ctx) {
		if (instance == null){
			System.out.println("init");
			instance = new FileDownloader(ctx);
		}
		return instance;
	}

	public FileDownloader(Context ctx) {
		context = ctx;
		companies = new ArrayList<Element>();
		categories = new ArrayList<String>();
	}
	public void setCallback(OnTaskCompleted callback,Context ctx){
		context = ctx;
		this.callback = callback;
	}

	/**
	 * dialog controls both the progress dialog and whether a failure raises the retry alert.
	 */
	public void getData(Boolean dialog) {
		final ProgressDialog pdialog = new ProgressDialog(context);
		if(dialog){
			pdialog.setCancelable(true);
			pdialog.setMessage("Caricamento...");
			pdialog.show();
		}
		new  AsyncTask<Void, String, Boolean>() {

			XMLParser parser = new XMLParser();

			// Returns false on a null download or a write error; the cached file is written only
			// when non-null XML arrives, so a null result leaves the previous copy in place.
			protected Boolean doInBackground(Void... params) {
				Boolean b = false;
				String xml = parser.getXmlFromUrl("http://www.coupon-shop.example/xml.aspx");
				if(xml!=null) {
					b = true;
					String filename = "ralbevel.xml";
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
				// Runs on the main thread whatever the result: the lists are rebuilt from the
				// saved file, so after a failed download they hold the last saved copy.
				companies = new ArrayList<Element>();
				categories = new ArrayList<String>();

				String xml = readFile();
				parser = new XMLParser();
				doc = parser.getDomElement(xml);
				nl = doc.getElementsByTagName("azienda");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					companies.add(e);
					String categoria = parser.getValue(e, "categoria");
					// Categories keep first-seen order without duplicates; values A, B, A give A,
					// B.
					if(!categories.contains(categoria))
						categories.add(categoria);
				}
				// The callback runs before the progress dialog closes and before any error alert.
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
				// Retry always shows the progress dialog, so another failure raises this alert
				// again.
				getData(true);
			}
		});
		AlertDialog dialog = builder.show();
		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}


	/**
	 * Reads each byte as one char, without the UTF-8 decoding that readFile does.
	 */
	public String readFile_old() {
		String s = null;
		File file = context.getFileStreamPath("ralbevel.xml");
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
	 * Returns null if the file is absent or reading fails; lines are joined with no separator, so
	 * line breaks are dropped.
	 */
	public String readFile() {
	    String s = null;
		File file = context.getFileStreamPath("ralbevel.xml");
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
	
	public ArrayList<Element> getCompanies() {
		return companies;
	}

	/**
	 * Filters the parsed companies by exact categoria text and keeps their document order; the
	 * result is empty before the first parse.
	 */
	public ArrayList<Element> getCompanies(String category) {
		XMLParser parser = new XMLParser();
		ArrayList<Element> current = new ArrayList<Element>();
		for (int i=0;i<companies.size();i++) {
			Element e = companies.get(i);
			if (parser.getValue(e, "categoria").equals(category))
				current.add(e);
		}
		return current;
	}

	public ArrayList<String> getCategories() {
		return categories;
	}

}
