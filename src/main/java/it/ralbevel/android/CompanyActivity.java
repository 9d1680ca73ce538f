/*
 * onCreate reads the shop id and starts DownloadNegozioTask. The task shows a progress dialog and
 * downloads the shops of every category in the background. It picks the entry whose Id-negozio
 * matches, then fills the title, name, category and image on the main thread. A failed download or
 * an unknown id leaves the views as the layout has them.
 */
package it.ralbevel.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one shop: the launching intent carries its id as the "idnegozio" extra.
 */
public class CompanyActivity extends Activity {

	private int idnegozio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		// Throws if the intent carries no extras, while a missing idnegozio gives 0.
		idnegozio = getIntent().getExtras().getInt("idnegozio");
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		new DownloadNegozioTask().execute();
	}

	public class DownloadNegozioTask extends AsyncTask<Void, Integer, JSONObject> {
		private ProgressDialog pdialog;
		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(CompanyActivity.this);
			pdialog.setCancelable(true);
			pdialog.setMessage("Caricamento...");
			pdialog.show();
		}
		@Override
		protected JSONObject doInBackground(Void... v) {
			try {
				// The shop lists' own request, for every category.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Idcategoria", "0");
				// Idcategoria 0 asks for every category's shops, so the shop is found whatever its
				// category.
				JSONArray negozi = JsonReader.readJsonFromUrl("http://www.shop-deals.example/WebService.asmx/GetNegoziByCategoria", params).getJSONArray("negozi");
				for (int i = 0; i < negozi.length(); ++i) {
					if (negozi.getJSONObject(i).getInt("Id-negozio") == idnegozio)
						return negozi.getJSONObject(i);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached on a network or JSON error and when no shop has the id.
			return null;
		}
		@Override
		protected void onPostExecute(JSONObject negozio) {
			// The dialog is dismissed before the null check, so it also closes when nothing was
			// found.
			pdialog.dismiss();
			if (negozio == null)
				return;
			String nome = negozio.optString("Nome-negozio");
			setTitle(nome);
			((TextView) findViewById(R.id.option_text)).setText(nome);
			((TextView) findViewById(R.id.category_text)).setText(negozio.optString("Nome-categoria"));
			// trim drops spaces around the image URL before it is loaded.
			ImageLoader.getInstance().displayImage(negozio.optString("Img-negozio").trim(), (ImageView) findViewById(R.id.option_icon));
		}
	}
}
