/*
 * Shows every shop in a searchable, pull-to-refresh list inside a fragment. It sends category "0"
 * to the web service, because populateList passes a null id. onAttach gets the shared
 * FileDownloader and registers the fragment before onCreateView builds the views and starts
 * DownloadNegoziTask. The task keeps four index-aligned lists of the last successful download and
 * gives the adapter copies of them. Search text rebuilds the adapter's rows from those lists, and
 * a swipe asks the downloader for data; its callback onTaskCompleted clears the list, downloads
 * again and stops the spinner. Callbacks check getActivity() because downloads can finish after
 * the fragment is detached.
 */
package it.ralbevel.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class FilteredListFragment extends Fragment implements OnTaskCompleted, SwipeRefreshLayout.OnRefreshListener {

	EditText inputSearch;
	ArrayList<Element> current;
	ArrayList<Element> filtered;
	ImageAndTextAdapter adapter;
	SwipeRefreshLayout swipeRefreshLayout;
	private ArrayList<String> companies_dl;
	private ArrayList<String> images_dl;
	private ArrayList<String> categories_dl;
	private ArrayList<NameID> nameids_dl;
	/**
	 * Unlike the other lists, the ids are also kept in a field.
	 */
	private ArrayList<Integer> ids_dl;
	ListView lv;
	FileDownloader fdw;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.err.println("Createview");
		View v = inflater.inflate(R.layout.activity_filtered_list, container, false);
		this.inputSearch=(EditText) v.findViewById(R.id.inputSearch);
		this.inputSearch.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// When user changed the Text
				FilteredListFragment.this.filter(cs.toString());
				System.out.println(cs);
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);

		swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.purple, R.color.orange);
		swipeRefreshLayout.setOnRefreshListener(this);

		// The scroll listener, the item click and the download task all use this list.
		this.lv = (ListView) v.findViewById(R.id.listafiltered);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int topRowVerticalPosition =
						(lv == null || lv.getChildCount() == 0) ? 0 : lv.getChildAt(0).getTop();
				FilteredListFragment.this.swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}
		});
		// The download starts each time the view is created, for example when the fragment comes
		// back after its view was destroyed.
		this.populateList();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Bundle basket = new Bundle();
				// position indexes the adapter's current, possibly filtered rows, so the id
				// matches the tapped shop.
				basket.putInt("idnegozio",adapter.getmNameIDS().get(position).getId());
				Intent intent = new Intent(FilteredListFragment.this.getActivity(),CompanyActivity.class);
				intent.putExtras(basket);
				startActivity(intent);
			}
		});

		return v;
	}

	/**
	 * Rebuilds the rows from the stored lists, keeping each index whose name contains cs so images
	 * and categories stay aligned; before the first successful download the adapter is null and
	 * nothing happens.
	 */
	public void filter(String cs) {
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		// Nothing to filter until the first download has completed
		if (adapter == null)
			return;
		ArrayList<String> images = new ArrayList<String>();
		ArrayList<String> categories = new ArrayList<String>();
		ArrayList<NameID> ids = new ArrayList<NameID>();
		for (int i=0; i < nameids_dl.size(); i++) {
			if (containsIgnoreCase(nameids_dl.get(i).getNome(), cs)) {
				ids.add(nameids_dl.get(i));
				images.add(images_dl.get(i));
				categories.add(categories_dl.get(i));
			}
		}
		adapter.setmNameIDS(ids);
		adapter.setmUrl(images);
		adapter.setmCategories(categories);
		adapter.notifyDataSetChanged();
	}

	public void populateList() {
		// The rows go blank while loading; a failed download brings them back in onPostExecute.
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		DownloadNegoziTask dl = new DownloadNegoziTask();
		// The explicit Object array passes one null argument, which doInBackground turns into
		// category "0".
		dl.execute(new Object[]{null});
	}

	/**
	 * Scans the possible start positions from last to first, checking the first character before
	 * calling regionMatches; for example, "Pizzeria" and "ZZ" match at index 2. If what is longer
	 * than src, the loop never runs and the result is false.
	 */
	public static boolean containsIgnoreCase(String src, String what) {
		final int length = what.length();
		if (length == 0)
			return true; // Empty string is contained

		final char firstLo = Character.toLowerCase(what.charAt(0));
		final char firstUp = Character.toUpperCase(what.charAt(0));

		for (int i = src.length() - length; i >= 0; i--) {
			// Quick check before calling the more expensive regionMatches() method:
			final char ch = src.charAt(i);
			if (ch != firstLo && ch != firstUp)
				continue;

			if (src.regionMatches(true, i, what, 0, length))
				return true;
		}

		return false;
	}

	@Override
	public void onRefresh() {
		// The downloader calls onTaskCompleted, which reloads the list and stops the spinner.
		fdw.getData(false);

	}


	@Override
	public void onTaskCompleted() {
		// A detached fragment has no list to reload.
		if (getActivity() == null)
			return;
		// Reloads the shops after the downloader finishes, then stops the refresh spinner.
		populateList();
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so fdw exists before any swipe can call onRefresh.
		fdw = FileDownloader.getInstance(activity);
		fdw.setCallback(this, activity);
	}


	public class DownloadNegoziTask extends AsyncTask<Object,Integer,ArrayList<Object>> {
		private ProgressDialog pdialog;
		@Override
		protected void onPreExecute() {
			pdialog=new ProgressDialog(FilteredListFragment.this.getActivity());
			// Cancelling only closes the dialog; the task still runs to the end.
			pdialog.setCancelable(true);
			pdialog.setMessage("Caricamento...");
			pdialog.show();
		}
		@Override
		protected ArrayList<Object> doInBackground(Object... objects) {
			// Slots in order: names, images, category names, ids; all stay null if the request or
			// parsing throws.
			ArrayList<Object> ret=new ArrayList<Object>();
			ret.add(null);
			ret.add(null);
			ret.add(null);
			ret.add(null);
			try {
				String id=(String) objects[0];
				JSONObject json;

				HashMap<String, String> params=new HashMap<String,String>();
				if(id != null) {
					params.put("Idcategoria", id);
				} else {
					params.put("Idcategoria", "0");
				}
				json = JsonReader.readJsonFromUrl("http://www.shop-deals.example/WebService.asmx/GetNegoziByCategoria", params);
				// Each element needs all four keys, or a JSONException ends the loop and the slots
				// stay null.
				JSONArray negozi=json.getJSONArray("negozi");
				ArrayList<String> companies=new ArrayList<String>();
				ArrayList<String> immagini=new ArrayList<String>();
				ArrayList<String> categorie=new ArrayList<String>();
				ArrayList<Integer> ids=new ArrayList<Integer>();
				for(int i=0;i<negozi.length();++i) {
					JSONObject c = negozi.getJSONObject(i);
					ids.add(c.getInt("Id-negozio"));
					companies.add(c.getString("Nome-negozio"));
					immagini.add(c.getString("Img-negozio"));
					categorie.add(c.getString("Nome-categoria"));
				}
				// Filled only after the whole array has parsed, so a failure never leaves a
				// partial result.
				ret.set(0,companies);
				ret.set(1,immagini);
				ret.set(2,categorie);
				ret.set(3,ids);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}
		@Override
		protected void onPostExecute(ArrayList<Object> ret) {
			// A fragment detached before the download ended has no activity, and its dialog went
			// with the activity's window.
			if (getActivity() == null)
				return;
			pdialog.dismiss();
			// Null slots mean a failed download: the rows of the last one come back.
			if (ret.get(3) == null) {
				// Rebuilds the rows that populateList cleared from the last successful download,
				// still matching the current search text; with no earlier download the adapter is
				// null and the list stays empty.
				filter(inputSearch.getText().toString());
				return;
			}
			companies_dl = (ArrayList<String>) ret.get(0);
			images_dl=(ArrayList<String>) ret.get(1);
			categories_dl=(ArrayList<String>) ret.get(2);
			ids_dl = (ArrayList<Integer>) ret.get(3);
			nameids_dl = new ArrayList<NameID>();

			// Pairs each id with its name by index.
			for(int i=0;i<ids_dl.size();++i) {
				nameids_dl.add(new NameID(ids_dl.get(i),companies_dl.get(i)));
			}

			// The first successful download creates and installs the adapter, and later ones swap
			// its lists; the clones keep the adapter's lists separate from the ones filter reads.
			if(adapter == null) {
				adapter =new ImageAndTextAdapter(FilteredListFragment.this.getActivity(),R.layout.row_subtitle,(ArrayList<NameID>)nameids_dl.clone(),(ArrayList<String>)images_dl.clone(),(ArrayList<String>)categories_dl.clone());
				lv.setAdapter(adapter);
			} else {
				adapter.setmNameIDS((ArrayList<NameID>) (nameids_dl.clone()));
				adapter.setmUrl((ArrayList<String>) (images_dl.clone()));
				adapter.setmCategories((ArrayList<String>) (categories_dl.clone()));
				adapter.notifyDataSetChanged();
			}

		}
	}

}
