/*
 * Supplies list rows that pair an image with a line of text, taking the text from each NameID's
 * name and the image from one of three sources. Each constructor fills a different optional list:
 * the icon array, the URL and category lists, or the sub-text list. getView picks its image and
 * text handling from whichever of these is non-null. The names are copied into mStrings at
 * construction or in setmNameIDS, and getCount and getItem read this class's lists rather than the
 * superclass storage. Every optional list is read by row position, so each must hold at least as
 * many entries as there are names.
 */
package it.ralbevel.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ImageAndTextAdapter extends ArrayAdapter<NameID> {

	/**
	 * Names taken from mNameIDS in the same order; getCount and getView read this list, so it must
	 * stay aligned with mNameIDS.
	 */
	private ArrayList<String> mStrings;
	private ArrayList<NameID> mNameIDS;
	private TypedArray mIcons;
	private LayoutInflater mInflater;
	private ArrayList<String> mUrl;
	private ArrayList<String> mCategories;
	private ArrayList<String> mSub;
	/**
	 * Layout inflated for each row; it must contain option_icon and option_text, plus
	 * category_text when categories or sub-text are set.
	 */
	private int mViewResourceId;
	private Context context;

    public ImageAndTextAdapter(Context context, int textViewResourceId, ArrayList<NameID> nameids, TypedArray icons) {
		super(context, textViewResourceId, nameids);
		mNameIDS = nameids;

		ArrayList<String> mstr = new ArrayList<String>();
		for(NameID ni : mNameIDS){
			mstr.add(ni.getNome());
		}
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
        mStrings = mstr;
        mIcons = icons;
        mViewResourceId = textViewResourceId;
	}

    public ImageAndTextAdapter(Context context, int textViewResourceId, ArrayList<NameID> nameids, ArrayList<String> url, ArrayList<String> categories) {
        super(context, textViewResourceId, nameids);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Initialises the shared ImageLoader singleton, which getView uses only when URLs are set;
        // the other constructors skip this step.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
        ImageLoader.getInstance().init(configuration);

        this.context = context;

        ArrayList<String> mstr = new ArrayList<String>();
        mNameIDS = nameids;
        for(NameID ni : mNameIDS){
            mstr.add(ni.getNome());
        }

        mStrings = mstr;
        mUrl = url;
        mCategories = categories;
        mViewResourceId = textViewResourceId;
    }

    public ImageAndTextAdapter(Context context, int textViewResourceId, ArrayList<NameID> strings, ArrayList<String> sub) {
        super(context, textViewResourceId, strings);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;

        ArrayList<String> mstr = new ArrayList<String>();
        mNameIDS = strings;
        for(NameID ni : mNameIDS){
            mstr.add(ni.getNome());
        }

        mStrings = mstr;
        mSub = sub;
        mViewResourceId = textViewResourceId;
    }

    @Override
	public int getCount() {
		return mStrings.size();
	}

    @Override
    public NameID getItem(int position) {
        return mNameIDS.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(mViewResourceId, null);

		ImageView iv = (ImageView) view.findViewById(R.id.option_icon);

        // Image source precedence is URLs, then the icon array, then the bundled logo. For
        // example, with mUrl set, row 3 loads mUrl.get(3) with surrounding whitespace trimmed,
        // even if icons were also set.
        if(mUrl != null){

            // Images are cached in memory and on disk, so scrolling back to a row reuses the
            // earlier download.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(mUrl.get(position).trim(), iv, options);
        }else if(mIcons != null){

            // Every row shows the array's first drawable, whatever its position.
            iv.setImageDrawable(mIcons.getDrawable(0));
        }else{
            // Only rows with neither URLs nor icons get the logo and a white background.
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.codici_logo));
            view.setBackgroundResource(R.color.white);
        }


		TextView tv = (TextView) view.findViewById(R.id.option_text);
        // With sub-text present the name is parsed as HTML, so markup in it is rendered rather
        // than shown as text.
        if(mSub != null)
            tv.setText(Html.fromHtml(mStrings.get(position)));
        else
            tv.setText(mStrings.get(position));

        if(mCategories != null){
            TextView cv = (TextView) view.findViewById(R.id.category_text);
            cv.setText(mCategories.get(position));
        }

        // Sub-text writes to the same category_text view as categories and runs second, so when
        // both lists are set the sub-text wins.
        if(mSub != null){
            TextView cv = (TextView) view.findViewById(R.id.category_text);
            cv.setText(mSub.get(position));
        }

		return view;
	}

	public ArrayList<String> getmStrings() {
		return mStrings;
	}


    /**
     * Rebuilds mStrings from the new list so getCount, getItem and getView stay aligned; assigning
     * mNameIDS alone would leave the old names and count.
     */
    public void setmNameIDS(ArrayList<NameID> mNameIDS){
        this.mNameIDS = mNameIDS;

        ArrayList<String> mstr = new ArrayList<String>();
        for(NameID ni : mNameIDS){
            mstr.add(ni.getNome());
        }

        mStrings = mstr;
    }

    public ArrayList<NameID> getmNameIDS() {
        return mNameIDS;
    }

    public ArrayList<String> getmSub() {
        return mSub;
    }

    public void setmSub(ArrayList<String> mSub) {
        this.mSub = mSub;
    }

    public TypedArray getmIcons() {
        return mIcons;
    }

    public void setmIcons(TypedArray mIcons) {
        this.mIcons = mIcons;
    }

    public ArrayList<String> getmUrl() {
        return mUrl;
    }

    public void setmUrl(ArrayList<String> mUrl) {
        this.mUrl = mUrl;
    }

    public ArrayList<String> getmCategories() {
        return mCategories;
    }

    public void setmCategories(ArrayList<String> mCategories) {
        this.mCategories = mCategories;
    }
}
