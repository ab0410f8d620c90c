/*
 * Fills a list with WorkoutInfo entries, showing each name in a bold font, a day label read from
 * PreferenceHelper under the entry's category, and a drawable found by the entry's image name. The
 * two fonts are loaded from assets once in the constructor and applied only when a row is first
 * inflated, so reused rows keep them. Each row's views are kept in a ListItemHolder in the view's
 * tag.
 */
package com.lannera.center.seven.minute.workout.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.model.WorkoutInfo;
import com.lannera.center.seven.minute.workout.billing.PreferenceHelper;
import com.lannera.center.seven.minute.workout.billing.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * Each row shows a workout name, a day label read from preferences and a drawable named by the
 * image name.
 */
public class WorkoutListAdapter extends ArrayAdapter<WorkoutInfo> {

	private ArrayList<WorkoutInfo> items;
	private Activity activity;
	private ImageLoader imageLoader;
	private Typeface boldTypeface;
	private Typeface regularTypeface;
	public WorkoutListAdapter(Context context, ArrayList<WorkoutInfo> items) {
		super(context, R.layout.listview_item, items);
		this.items = items;
		// The context must be an Activity; it is used for resources, assets, preferences and the
		// inflater.
		activity = (Activity) context;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		// ic_default is set for the loading, failed and empty-URI cases. Memory and disk caching
		// are off, and RGB_565 uses two bytes per pixel where ARGB_8888 uses four.
		Drawable bitmapDrawable = activity.getResources().getDrawable(R.drawable.ic_default);
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		options.showImageOnLoading(bitmapDrawable);
		options.showImageOnFail(bitmapDrawable);
		options.showImageForEmptyUri(bitmapDrawable);
	    options.cacheInMemory(false);
	    options.cacheOnDisk(false);
	    options.bitmapConfig(Bitmap.Config.RGB_565);
	    options.displayer(new RoundedBitmapDisplayer(1000, 0));
	    options.considerExifParams(true);
	    options.build();
	    
	    // Creating the fonts once here means every row shares two Typeface objects instead of
	    // reading the font file on each inflate.
	    boldTypeface = Typeface.createFromAsset(activity.getAssets(), "font/linotte_bold.ttf");
	    regularTypeface = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Regular.ttf");
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A position past the end returns the recycled view unchanged, which may be null.
		if (position >= items.size())
			return v;
		
		final WorkoutInfo item =  items.get(position);
		
		ListItemHolder holder;
		if (v == null) {
			holder = new ListItemHolder();
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.listview_item, parent, false);
			holder.titleText = (TextView) v.findViewById(R.id.txtText);
			holder.dayText = (TextView) v.findViewById(R.id.txtDay);
			holder.bookImage = (ImageView) v.findViewById(R.id.imgBook);
			
			// The fonts are set only on a newly inflated row; a recycled row already carries them.
			holder.titleText.setTypeface(boldTypeface);
			holder.dayText.setTypeface(regularTypeface);
			
			v.setTag(holder);
		} else {
			holder = (ListItemHolder) v.getTag();
		}
		
		holder.titleText.setText(item.getName());
		
		// The key is the category. A stored 5 shows day_n with 5, and 0 or less hides the label.
		int day = PreferenceHelper.getIntPref(activity, item.getCategory());
		if (day > 0) {
            holder.dayText.setVisibility(View.VISIBLE);
            holder.dayText.setText(String.format(activity.getResources().getString(R.string.day_n), day));
		} else {
		    holder.dayText.setVisibility(View.GONE);
		}
		
		try {
			// getIdentifier finds the drawable by name at run time, so an image name n resolves to
			// R.drawable.n in this package, and it returns 0 when no drawable has that name.
			int resId = activity.getResources().getIdentifier(item.getImageName() , "drawable", activity.getPackageName());
			holder.bookImage.setImageResource(resId);
		} catch (Exception e) {
			
		}
		
		return v;
	}
	
	private class ListItemHolder {
		private TextView titleText;
        private TextView dayText;
		private ImageView bookImage;
	}
}
