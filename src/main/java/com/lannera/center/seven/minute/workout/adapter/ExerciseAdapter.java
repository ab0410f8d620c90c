/*
 * Feeds a list view with exercise rows, each showing a title, a time and a thumbnail read from the
 * app's assets by the image loader. getCount returns the item count and also decides whether the
 * rows would overflow the screen, storing that in needsBottomMargin. getView reads that flag to
 * give only the last row a bottom margin, so the margin depends on getCount having run before rows
 * are built. Rows are recycled, with their child views cached in a holder kept in each row's tag.
 */
package com.lannera.center.seven.minute.workout.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.MainActivity;
import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.model.Exercise;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ExerciseAdapter extends ArrayAdapter<Exercise> {
    private ArrayList<Exercise> items;
    private ImageLoader imageLoader;
    /**
     * Set to true by getCount when the rows would not fit above the bottom margin; nothing here
     * sets it back to false, so it stays true for the rest of this adapter's life.
     */
    private boolean needsBottomMargin = false;
    private Activity activity;

    private class ExerciseViewHolder {
        private TextView nameText;
        private TextView timeText;
        private ImageView thumbImage;
        private View contentView;
    }

    public ExerciseAdapter(Context c, ArrayList<Exercise> items) {
        super(c, R.layout.listview_item, items);
        this.items = items;
        // The context must be an Activity, since any other Context fails this cast.
        this.activity = (Activity) c;
        imageLoader = ImageLoader.getInstance();
        // Sets up the process-wide loader singleton with default settings taken from this context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(c));
    }

    @Override
    public int getCount() {

        int bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_bottom_repear_exercise);
        int itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.prepare_item_height);
        // Adds up the full height the list would need: for example, a 24 px status bar, a 56 px
        // action bar and 7 rows of 80 px give 640, which is over a 700 px screen minus an 80 px
        // margin (620), so the flag is set.
        int actualHeight = AppUtils.getActionBarHeight(activity)
                + AppUtils.getStatusBarHeight(activity) + itemHeight * items.size();
        int displayHeight = AppUtils.getScreenHeight(activity);
        int maxHeight = displayHeight - bottomMargin;
        if (actualHeight > maxHeight) {
            needsBottomMargin = true;
        }
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions past the list fall through and return convertView as it was passed in, which
        // may be null.
        if (position < items.size()) {
            ExerciseViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Exercise item = items.get(position);
            // Inflates only when there is no recycled row to reuse; otherwise the cached holder
            // comes back from the tag.
            if (convertView == null) {
                holder = new ExerciseViewHolder();
                convertView = inflater.inflate(R.layout.repear_item_layout, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.image);
                holder.contentView = convertView.findViewById(R.id.content);
                // The font is applied only at inflation, because a recycled row already carries
                // it.
                if (MainActivity.customTypeface != null) {
                    holder.nameText.setTypeface(MainActivity.customTypeface);
                }
                convertView.setTag(holder);
            } else {
                holder = (ExerciseViewHolder) convertView.getTag();
            }
            // Assumes the content view's parent gives it margin layout params; other params would
            // fail this cast.
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) holder.contentView.getLayoutParams());
            if (position == items.size() - 1 && needsBottomMargin) {
                params.bottomMargin =
                        activity.getResources().getDimensionPixelSize(R.dimen.margin_bottom_repear_exercise);
            } else {
                // Resets the margin because a recycled view may have been the last row and still
                // carry the bottom margin.
                params.bottomMargin = 0;
            }
            holder.nameText.setText(item.getTitle());
            holder.timeText.setText(item.getTime());

            String url = "assets://thumb_image/" + item.getImageName() + ".png";
            imageLoader.displayImage(url, holder.thumbImage);
        }
        return convertView;
    }
}
