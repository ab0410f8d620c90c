/*
 * Shows exercises in a RecyclerView, filtered by a text query matched against each description.
 * The matched text is highlighted in red, and exercises whose title starts with the query are
 * sorted first. filteredItems is the very list given to the constructor and filter edits it in
 * place. allItems is a copy made by setAllItems, and filter does nothing until that copy exists. A
 * null entry shows as a loading row. Checkbox changes and row taps go to the ItemClickListener,
 * and the help button opens InstructionExerciseActivity for the exercise.
 */
package com.lannera.center.seven.minute.workout.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.InstructionExerciseActivity;
import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.model.ExerciseDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SearchAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ExerciseDetail> allItems;
    /**
     * The caller's own list, so filtering also changes what the caller holds.
     */
    private ArrayList<ExerciseDetail> filteredItems;
    /**
     * Lower-cased query, read by onBindViewHolder to place the highlight.
     */
    public String query = "";
    private Context context;
    private ImageLoader imageLoader;

    public SearchAdapter(Context context, ArrayList<ExerciseDetail> items) {
        filteredItems = items;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    public void filter(String query) {
        // Before setAllItems has run, or with a null list, the call returns without changing
        // anything.
        if (filteredItems == null || allItems == null) return;
        // Lower-cased with the default locale, the same way descriptions are lowered before
        // matching.
        query = query.toLowerCase(Locale.getDefault());
        this.query = query;
        filteredItems.clear();
        ArrayList<ExerciseDetail> result = new ArrayList<>();
        // An empty query restores all items in their stored order, with no sorting.
        if (query.length() == 0) {
            filteredItems.addAll(allItems);
        } else {
            for (ExerciseDetail item : allItems) {
                // Null loading entries are skipped, and matching is done on the description, not
                // the title.
                if(item!= null &&item.getDescription().toLowerCase(Locale.getDefault()).contains(query))
                    result.add(item);
            }
            filteredItems.addAll(result);
            // The sort is stable and only ranks title prefix matches; for matches titled "Wall
            // sit" and "Push-up" with query "pu", Push-up moves first and the rest keep their
            // order.
            Collections.sort(filteredItems, new NameComparator(this.query));
        }
        notifyDataSetChanged();
    }

    public void setAllItems(ArrayList items) {
        // Copies the list so that filter clearing filteredItems does not empty the source.
        allItems = new ArrayList<ExerciseDetail>(items);
    }

    private class NameComparator implements Comparator<ExerciseDetail> {
        private String query;

        public NameComparator(String query) {
            this.query = query;
        }

        // Moves items whose title starts with the query towards the front
        @Override
        public int compare(ExerciseDetail o1, ExerciseDetail o2) {
            // Arguments are swapped so that true sorts before false: if only o1's title starts
            // with the query, compare(false, true) is -1 and o1 comes first.
            return Boolean.compare(o2.getTitle().toLowerCase().indexOf(query) == 0, o1.getTitle().toLowerCase().indexOf(query) == 0);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView thumbImage;
        public AppCompatCheckBox checkBox;
        public View clickArea;
        public View helpButton;
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txtText);
            thumbImage = (ImageView) itemView.findViewById(R.id.imgBook);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.btnChecked);
            clickArea = itemView.findViewById(R.id.click);
            helpButton = itemView.findViewById(R.id.btnHelp);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, ExerciseDetail item);
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }


    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView
                    .findViewById(R.id.progressBar1);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is drawn as the loading row, type 1.
        if (filteredItems.size() > 0 && filteredItems.get(position) == null)
            return 1;
        else
            return 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final ExerciseDetail item = filteredItems.get(position);
            // Cleared first so that setting the state does not fire a listener left over from the
            // item this holder showed before.
            itemViewHolder.checkBox.setOnCheckedChangeListener(null);
            itemViewHolder.checkBox.setChecked(item.isCompleted());

            itemViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Updates the model first, then reports the checkbox as the view that changed.
                    item.setCompleted(isChecked);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(buttonView, item);
                    }
                }
            });
            String description = item.getDescription();
            String lowerString = description.toLowerCase(Locale.getDefault());

            // Only the first occurrence is highlighted: "Push Up" with query "up" gives indexes 5
            // to 7, so "Up" turns red.
            if (!query.equals("") && lowerString.contains(query)) {
                int startPos = lowerString.indexOf(query);
                int endPos = startPos + query.length();
                if (endPos > lowerString.length()) {
                    endPos = lowerString.length();
                }
                // The indexes come from the lower-cased text but the span goes on the original
                // description, so they line up when lowering keeps each character's position.
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(description);
                spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemViewHolder.titleText.setText(spanText, TextView.BufferType.SPANNABLE);
            } else {
                itemViewHolder.titleText.setText(description);
            }

            // The thumbnail file is named by the exercise's video index.
            String url = "assets://thumb_image/" + item.getVideoIndex() + ".png";
            imageLoader.displayImage(url, ((ItemViewHolder) holder).thumbImage);

            itemViewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item);
                    }
                }
            });
            itemViewHolder.helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, InstructionExerciseActivity.class);
                    // The exercise is passed whole under "object", which compiles only because
                    // ExerciseDetail is Serializable or Parcelable.
                    intent.putExtra("object", item);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Type 1 comes from getItemViewType for null entries.
        if (viewType == 1) {
            v = LayoutInflater.from(context).inflate(
                    R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(v);
        }

        v = LayoutInflater.from(context).inflate(R.layout.listview_item_no_allcaps,
                parent, false);
        return new ItemViewHolder(v);
    }
}
