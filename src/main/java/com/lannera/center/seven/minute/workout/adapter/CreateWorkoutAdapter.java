/*
 * Binds a data source of day groups (ExerciseGroup) and their exercises (ExerciseItem) to a
 * RecyclerView through the expandable and draggable item library. Header rows show the day and an
 * add button. Exercise rows show the title, reps, an asset thumbnail and delete and help buttons.
 * The public editMode flag is read on every bind and decides whether the buttons, drag handles and
 * image margin appear. Each typed override casts the holder and calls a public hook. Only exercise
 * rows can be dragged, by their handle; moves go to the data source, and clicks go to the listener
 * with the row's position and model.
 */
package com.lannera.center.seven.minute.workout.adapter;

import android.support.v4.view.ViewCompat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.adapter2.ExpandableAdapter;
import com.lannera.center.seven.minute.workout.adapter2.ViewTouchUtils;
import com.lannera.center.seven.minute.workout.model.ExerciseGroup;
import com.lannera.center.seven.minute.workout.model.ExerciseItem;

public class CreateWorkoutAdapter extends AbstractExpandableItemAdapter implements ExpandableDraggableItemAdapter {
    /**
     * Every count, group, child and move comes from or goes to this source; the adapter keeps no
     * copy and reads it again on each bind.
     */
    private ExpandableAdapter dataSource;
    private Context context;
    /**
     * Public and read only while binding, so a change shows on rows bound afterwards; visible rows
     * keep the old mode until the adapter is refreshed.
     */
    public boolean editMode = true;
    private ImageLoader imageLoader;
    /**
     * May be null; both click handlers check it and then drop the click.
     */
    private OnItemClickListener listener;

    public CreateWorkoutAdapter(Context context, RecyclerViewExpandableItemManager expandableItemManager,
                                ExpandableAdapter source, OnItemClickListener listener) {
        this.listener = listener;
        this.dataSource = source;
        this.context = context;

        // The loader is a process-wide singleton; init gives it a default configuration from this
        // context before bindItemHolder calls displayImage.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // Stable ids come from getGroupId and getChildId, which return positions: group 2 has id
        // 2, and the third child of every group has id 2.
        setHasStableIds(true);
    }

    @Override
    public int getChildCount(int groupPosition) {
        return dataSource.getChildrenCount(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return dataSource.getGroupCount();
    }

    /**
     * Headers and children both use type 0, so one header layout and one child layout serve every
     * row.
     */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Nothing to do here, as canStartGroupDrag stops any header drag from starting.
     */
    @Override
    public void onGroupDragStarted(int groupPosition) {

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        // The cast holds because onCreateGroupViewHolder builds every group holder as a
        // HeaderViewHolder; the child bind relies on onCreateChildViewHolder in the same way.
        bindHeaderHolder((HeaderViewHolder) holder, groupPosition, viewType);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        bindItemHolder((ItemViewHolder) holder, groupPosition, childPosition, viewType);
    }

    @Override
    public HeaderViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_item_layout, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_item_create_workout_no_allcaps, parent, false);
        return new ItemViewHolder(v);
    }

    public void bindHeaderHolder(HeaderViewHolder holder, final int groupPosition, int viewType) {
        final ExerciseGroup group = dataSource.getGroup(groupPosition);
        // day_n is filled with the group's own id, not its position, so a group with id 3 at
        // position 0 still reads as day 3.
        holder.dayText.setText(String.format(context.getResources().getString(R.string.day_n), group.getGroupId()));

        // The click reports the position captured at this bind together with the ExerciseGroup, so
        // the receiver can tell a header click from an exercise click by the model's type.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(view, groupPosition, group);
            }
        });

        // Both branches set visibility because a recycled header may come from a bind in the other
        // mode.
        if (editMode) {
            holder.addButton.setVisibility(View.VISIBLE);
        } else {
            holder.addButton.setVisibility(View.GONE);
        }
    }

    public void bindItemHolder(ItemViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        final ExerciseItem item = dataSource.getChild(groupPosition, childPosition);

        holder.nameText.setText(item.getDetail().getTitle());
        // With reps 12 and a unit u, the text is the wk_reps_text label, then " : 12u"; the unit
        // follows the number with no space.
        holder.repText.setText(context.getResources().getString(R.string.wk_reps_text) + " : " + item.getReps() + item.getDetail().getUnit());

        String url = "assets://thumb_image/" + item.getDetail().getVideoIndex() + ".png";
        imageLoader.displayImage(url, holder.bookImage);

        // One listener serves the delete button, the help button and the whole row; the receiver
        // tells them apart by the view it gets, and the ExerciseItem names the exercise.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, groupPosition, item);
                }
            }
        };

        // The params object is changed in place and handed back through setLayoutParams below,
        // which makes the image lay out again with the new margin.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.bookImage.getLayoutParams();
        // Set on every bind, so a recycled row never reports the item it showed before.
        holder.deleteButton.setOnClickListener(onClickListener);
        holder.helpButton.setOnClickListener(onClickListener);
        if (editMode) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            // The margin is reset to 0 explicitly because a recycled row may still carry the
            // margin set in view mode.
            marginLayoutParams.leftMargin = 0;

            holder.dragHandle.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);

            holder.dragHandle.setVisibility(View.GONE);
            marginLayoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.image_magin_left);
        }
        holder.container.setOnClickListener(onClickListener);
        holder.bookImage.setLayoutParams(marginLayoutParams);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // The library is told that a tap on a header may not expand or collapse it, because the
        // hook reached here returns false.
        return onCheckCanExpandOrCollapseGroup((HeaderViewHolder) holder, groupPosition, x, y, expand);
    }

    public boolean onCheckCanExpandOrCollapseGroup(HeaderViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return canExpandOrCollapseGroup(holder, groupPosition, x, y, expand);
    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        // Every drop target is accepted, and onCheckChildCanDrop accepts every target in the same
        // way.
        return true;
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        // Both range hooks return null, so the library gets no range of its own from this adapter.
        return onGetChildItemDraggableRange((ItemViewHolder) holder, groupPosition, childPosition);
    }

    public ItemDraggableRange onGetChildItemDraggableRange(ItemViewHolder holder, int groupPosition, int childPosition) {
        return getChildDraggableRange(holder, groupPosition, childPosition);
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(RecyclerView.ViewHolder holder, int groupPosition) {
        return onGetGroupItemDraggableRange((HeaderViewHolder) holder, groupPosition);
    }

    public ItemDraggableRange onGetGroupItemDraggableRange(HeaderViewHolder holder, int groupPosition) {
        return getGroupDraggableRange(holder, groupPosition);
    }

    /**
     * Rebinding every row refreshes the positions captured by the click listeners after the move;
     * this runs whether or not the drop succeeded.
     */
    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {

    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {

    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // The exercise may land in another group, because onCheckChildCanDrop accepts any target.
        dataSource.moveChild(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    @Override
    public boolean onCheckChildCanDrop(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        return true;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // The move goes to the data source, although canStartGroupDrag in this class never lets a
        // header drag begin.
        dataSource.moveGroup(fromGroupPosition, toGroupPosition);
    }

    @Override
    public boolean onCheckChildCanStartDrag(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return onCheckChildCanStartDrag((ItemViewHolder) holder, groupPosition, childPosition, x, y);
    }

    public boolean onCheckChildCanStartDrag(ItemViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return canStartChildDrag(holder, groupPosition, childPosition, x, y);
    }

    @Override
    public boolean onCheckGroupCanStartDrag(RecyclerView.ViewHolder holder, int groupPosition, int x, int y) {
        return onCheckGroupCanStartDrag((HeaderViewHolder) holder, groupPosition, x, y);
    }

    public boolean onCheckGroupCanStartDrag(HeaderViewHolder holder, int groupPosition, int x, int y) {
        return canStartGroupDrag(holder, groupPosition, x, y);
    }

    public ItemDraggableRange getChildDraggableRange(ItemViewHolder holder, int groupPosition, int childPosition) {
        return null;
    }

    public ItemDraggableRange getGroupDraggableRange(HeaderViewHolder holder, int groupPosition) {
        return null;
    }

    /**
     * Returning false turns off tap-to-toggle for every header.
     */
    public boolean canExpandOrCollapseGroup(HeaderViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return false;
    }

    // A child item can only be dragged when the touch point lies on its drag handle.
    public boolean canStartChildDrag(ItemViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // The container's left and top, each shifted by its rounded translation, are subtracted
        // from x and y before the handle test. With left 16, translationX 3.6 and x 50, left
        // becomes 16 + (int) 4.1 = 20, so the handle is tested at 30.
        View v = holder.container;

        int left = v.getLeft() + (int) (ViewCompat.getTranslationX(v) + 0.5f);
        int top = v.getTop() + (int) (ViewCompat.getTranslationY(v) + 0.5f);

        return ViewTouchUtils.isTouchInsideView(holder.dragHandle,
                x - left,
                y - top);
    }

    /**
     * Returning false keeps any header from starting a drag.
     */
    public boolean canStartGroupDrag(HeaderViewHolder holder, int groupPosition, int x, int y) {
        return false;
    }

    public interface OnItemClickListener {

        /**
         * model is the ExerciseGroup for a header's add button and the ExerciseItem for an
         * exercise row's buttons or body.
         */
        void onItemClick(View view, int groupPosition, Object model);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public View addButton;

        public HeaderViewHolder(View v) {
            super(v);
            dayText = (TextView) v.findViewById(R.id.text);
            addButton = v.findViewById(R.id.btnAdd);
        }
    }

    /**
     * Keeps the flags passed to setExpandStateFlags() and returns them from getExpandStateFlags().
     * They start at 0.
     */
    public static class ItemViewHolder extends AbstractDraggableItemViewHolder implements ExpandableItemViewHolder {
        /**
         * canStartChildDrag measures drag-start touches against this view.
         */
        public View container;
        public TextView nameText;
        public TextView repText;
        public View deleteButton;
        public View addButton;
        public ImageView bookImage;
        /**
         * Shown only in edit mode; a touch must fall inside it, as ViewTouchUtils judges, for an
         * exercise drag to start.
         */
        public View dragHandle;
        public View listItem;
        public View helpButton;
        private int expandStateFlags;

        public ItemViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            dragHandle = v.findViewById(R.id.drag_handle);
            nameText = (TextView) v.findViewById(R.id.txtName);
            repText = (TextView) v.findViewById(R.id.txtRep);
            addButton = v.findViewById(R.id.btnAdd);
            deleteButton = v.findViewById(R.id.btnDelete);
            bookImage = (ImageView) v.findViewById(R.id.imgBook);
            listItem = v.findViewById(R.id.list_item);
            helpButton = v.findViewById(R.id.btnHelp);
        }

        @Override
        public void setExpandStateFlags(int flags) {
            expandStateFlags = flags;
        }

        @Override
        public int getExpandStateFlags() {
            return expandStateFlags;
        }
    }
}
