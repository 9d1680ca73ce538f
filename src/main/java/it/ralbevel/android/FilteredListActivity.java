/*
 * Shows the shops of one category in a searchable list with pull-to-refresh. onCreate reads the
 * category name and id from the intent extras, registers with the shared FileDownloader and starts
 * a DownloadNegoziTask. That task fetches the shops in the background, then on the main thread
 * stores four index-aligned lists and hands copies of them to the adapter. Typing in the search
 * box rebuilds the adapter's rows from those stored lists, matching the shop name
 * case-insensitively. A swipe asks the downloader for data, and its completion callback
 * onTaskCompleted runs the shop download again and stops the spinner.
 */
package it.ralbevel.android;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class FilteredListActivity extends ListActivity implements OnTaskCompleted, SwipeRefreshLayout.OnRefreshListener  {
	String categoryname;
	private int categoryid;
	FileDownloader fdw;
	EditText inputSearch;
	ArrayList<Element> current;
	ArrayList<Element> filtered;
	ImageAndTextAdapter adapter;
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * These four lists are the unfiltered result of the last successful download, and index i in
	 * each one describes the same shop; filter depends on them staying the same length.
	 */
	private ArrayList<String> companies_dl;
	private ArrayList<String> images_dl;
	private ArrayList<String> categories_dl;
	private ArrayList<NameID> nameids_dl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtered_list_2);
		// The starting intent must carry extras, or gotbasket is null; a missing "categoryid"
		// reads as 0, because Bundle.getInt defaults to 0.
		Bundle gotbasket = getIntent().getExtras();
		categoryname=gotbasket.getString("categoryname");
		categoryid=gotbasket.getInt("categoryid");

		fdw=FileDownloader.getInstance(this);
		// Registering this activity is what makes the downloader call onTaskCompleted after a
		// swipe refresh.
		fdw.setCallback(this, this);
		setTitle(categoryname);
		inputSearch=(EditText) this.findViewById(R.id.inputSearch);
		this.inputSearch.addTextChangedListener(new TextWatcher(){

			// Runs on every keystroke with the whole current text, so each change filters from the
			// full downloaded list, not from the last result.
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// When user changed the Text
				FilteredListActivity.this.filter(cs.toString());
				System.out.println(cs);
			}
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.purple, R.color.orange);
		swipeRefreshLayout.setOnRefreshListener(this);

		this.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {  
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The first visible child's top is negative once the list has scrolled, for
				// example -30 when the top row is partly hidden; an empty list counts as 0.
				int topRowVerticalPosition =
						(FilteredListActivity.this.getListView() == null || FilteredListActivity.this.getListView().getChildCount() == 0) ? 0 : FilteredListActivity.this.getListView().getChildAt(0).getTop();
				// Pull-to-refresh is enabled only when the list sits at its very top, so dragging
				// down inside a scrolled list scrolls it instead of refreshing.
				FilteredListActivity.this.swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}
		});

		this.populateList();

	}

	/**
	 * Keeps every index whose name contains cs and copies that index from all three source lists,
	 * so rows stay aligned; with the names "Bar Roma" and "Pizzeria" and cs "ro", only index 0
	 * survives.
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
		// The adapter gets new list objects, so later filters never change nameids_dl, images_dl
		// or categories_dl.
		adapter.setmNameIDS(ids);
		adapter.setmUrl(images);
		adapter.setmCategories(categories);
		adapter.notifyDataSetChanged();
	}

	public void populateList() {
		DownloadNegoziTask dl = new DownloadNegoziTask();
		// Each call starts a fresh task, and the category id goes as a string, for example 5
		// becomes "5".
		dl.execute(categoryid+"");
	}

	/**
	 * Tries each possible start position from the last one back to 0, and a cheap first-character
	 * check skips most regionMatches calls; with src "Bar" and what "ar", i starts at 1, 'a'
	 * matches, and the region compare returns true. When what is longer than src, the loop never
	 * runs and the result is false.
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
		// Completion arrives through onTaskCompleted.
		fdw.getData(false);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Bundle basket = new Bundle();

		// position indexes the adapter's current, possibly filtered list, so the id sent is the
		// one for the row the user sees.
		basket.putInt("idnegozio",adapter.getmNameIDS().get(position).getId());
		Intent intent = new Intent(this,CompanyActivity.class);
		intent.putExtras(basket);
		startActivity(intent);

	}

	public class DownloadNegoziTask extends AsyncTask<Object,Integer,ArrayList<Object>> {
		private ProgressDialog pdialog;
		@Override
		protected void onPreExecute() {
			pdialog=new ProgressDialog(FilteredListActivity.this);
			// A cancelled dialog only closes; the download keeps running and still updates the
			// list.
			pdialog.setCancelable(true);
			pdialog.setMessage("Caricamento...");
			pdialog.show();
		}
		@Override
		protected ArrayList<Object> doInBackground(Object... objects) {
			// Four slots, in order names, images, category names and ids; they stay null when the
			// request or the JSON parsing throws.
			ArrayList<Object> ret=new ArrayList<Object>();
			ret.add(null);
			ret.add(null);
			ret.add(null);
			ret.add(null);
			try {
				String id=(String) objects[0];
				JSONObject json;

				HashMap<String, String> params=new HashMap<String,String>();
				// A null id is sent as category "0".
				if(id != null) {
					params.put("Idcategoria", id);
				} else {
					params.put("Idcategoria", "0");
				}
				json = JsonReader.readJsonFromUrl("http://www.shop-deals.example/WebService.asmx/GetNegoziByCategoria", params);
				// Every element must have all four keys, or a JSONException ends the loop.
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
				// The slots are filled only after the whole array has parsed, so a failure partway
				// through leaves all four null rather than half-filled.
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
			pdialog.dismiss();
			// Null slots mean a failed download: the rows on screen stay.
			if (ret.get(3) == null)
				return;
			companies_dl = (ArrayList<String>) ret.get(0);
			images_dl=(ArrayList<String>) ret.get(1);
			categories_dl=(ArrayList<String>) ret.get(2);
			ArrayList<Integer> ids_dl = (ArrayList<Integer>) ret.get(3);
			nameids_dl = new ArrayList<NameID>();

			// Pairs each shop id with its name by index, which relies on the server lists having
			// equal length.
			for(int i=0;i<ids_dl.size();++i) {
				nameids_dl.add(new NameID(ids_dl.get(i),companies_dl.get(i)));
			}

			// The first successful download creates and installs the adapter, and later ones
			// replace its lists. The clones keep the adapter from sharing list objects with the
			// stored source lists.
			if(adapter == null) {
				adapter =new ImageAndTextAdapter(FilteredListActivity.this,R.layout.row_subtitle,(ArrayList<NameID>)nameids_dl.clone(),(ArrayList<String>)images_dl.clone(),(ArrayList<String>)categories_dl.clone());
				FilteredListActivity.this.setListAdapter(adapter);
			} else {
				adapter.setmNameIDS((ArrayList<NameID>) (nameids_dl.clone()));
				adapter.setmUrl((ArrayList<String>) (images_dl.clone()));
				adapter.setmCategories((ArrayList<String>) (categories_dl.clone()));
				adapter.notifyDataSetChanged();

			}

		}
	}



	@Override
	public void onTaskCompleted() {
		// Reloads the shops after the downloader finishes, then stops the refresh spinner.
		populateList();

		swipeRefreshLayout.setRefreshing(false);
	}

}
