/*
 * Shows a list of categories and opens a filtered list for the one the user taps. onCreateView
 * wires the click handler and starts DownloadCategoryTask. The task fetches the categories as JSON
 * on a background thread into the fragment's categories field, then binds them to the list through
 * an ImageAndTextAdapter on the UI thread. The click handler passes the tapped category's name and
 * id to FilteredListActivity under the keys "categoryname" and "categoryid".
 */
package it.ralbevel.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaFragment extends Fragment implements OnTaskCompleted {

	ListView lv;
	/**
	 * Filled by the background task and read by onPostExecute; the task's return value plays no
	 * part in this.
	 */
	ArrayList<NameID> categories;
	ImageAndTextAdapter adapter;
	int numRows;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.activity_lista, container, false);

        lv = (ListView) v.findViewById(R.id.list);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// ListView Clicked item value
				NameID itemValue = (NameID) a.getItemAtPosition(position);
				Bundle basket = new Bundle();
				basket.putString("categoryname", itemValue.getNome());
				basket.putInt("categoryid", itemValue.getId());
				Intent intent = new Intent(getActivity(), FilteredListActivity.class);
				intent.putExtras(basket);
				startActivity(intent);
			}
		});

        // Runs on each view creation, so recreating the view downloads the categories again.
        new DownloadCategoryTask().execute("");

        return v;

    }

    public class DownloadCategoryTask extends AsyncTask<Object, Integer, ArrayList<NameID>> {

        private ProgressDialog pdialog;

        @Override
        protected void onPreExecute(){
            pdialog = new ProgressDialog(getActivity());
            // A cancelled dialog only goes away; the download keeps running and onPostExecute
            // still binds the list.
            pdialog.setCancelable(true);
            pdialog.setMessage("Caricamento...");
            pdialog.show();

        }

        @Override
        protected ArrayList<NameID> doInBackground(Object... objects) {

            // A new list on each run, so an adapter bound earlier keeps its own list.
            categories = new ArrayList<NameID>();
            try {
                JSONObject cats = JsonReader.readJsonFromUrl("http://www.shop.example/WebService.asmx/GetCategorie");
                categories.clear();
                NameID nid;
                JSONObject c;
                // Expects an object with a "categorie" array whose items carry an integer
                // "Id-categoria" and a string "Nome-categoria"; a missing key throws
                // JSONException.
                JSONArray categorie = cats.getJSONArray("categorie");
                for (int i = 0; i < categorie.length(); i++) {
                    c = categorie.getJSONObject(i);
                    nid = new NameID(c.getInt("Id-categoria"), c.getString("Nome-categoria"));
                    categories.add(nid);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<NameID> nameIDs) {

            // A fragment detached before the download ended has no activity, and its dialog went
            // with the activity's window.
            if (getActivity() != null)
                pdialog.dismiss();

            numRows = categories.size();
            Context ctx = getActivity();
            if (ctx != null) {
                Resources res = ctx.getResources();
                // The icon constructor is used, so each row shows the first drawable of
                // R.array.icons.
                TypedArray icons = res.obtainTypedArray(R.array.icons);
                adapter = new ImageAndTextAdapter(getActivity(), R.layout.row, categories, icons);
                lv.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onTaskCompleted() {
		populateList();
	}

	@SuppressLint("Recycle")
	public void populateList() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

}
