/*
 * Shows one circle row per color id in a RecyclerView, with each circle's progress taken from how
 * many of that color's path items appear in finishedNames. setData must run before binding, since
 * the item count and binding read itemIds and regionMap. Selection is a single index that enlarges
 * its circle. Clicks, selectItem and removeItem move it and report the row to the
 * PositionChangedListener, and a fully finished row plays its animation and reports itself through
 * onPositionSelected.
 */
package color.svg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralazo.color.view.CircleView;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.DisplayUtil;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private ArrayList<String> itemIds;
    private PositionChangedListener listener;
    private Map<String, CopyOnWriteArrayList<PathItem>> regionMap;

    /**
     * onCreateViewHolder fills in both circle sizes in pixels; a selectedPosition of -1 means no
     * row is selected.
     */
    private int selectedSize, normalSize, selectedPosition = -1;
    /**
     * Ids of path items already filled; the list passed to setFinishedNames is kept by reference.
     */
    private ArrayList<String> finishedNames = new ArrayList<>();
    public boolean animating = false;

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setFinishedNames(ArrayList<String> finishedNames) {
        this.finishedNames = finishedNames;
    }

    /**
     * Returns early on the same index so nothing is rebound; otherwise both the old and the new
     * row are rebound, so the old circle shrinks and the new one grows.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == selectedPosition) return;
        int oldPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    public void setPositionChangedListener(PositionChangedListener listener) {
        this.listener = listener;
    }

    private void notifySelected(int position) {
        if (listener != null && position < itemIds.size()) {
            String id = itemIds.get(position);
            listener.onItemClicked(position, id);
        }
    }

    /**
     * Unlike a click, this reports the row even when it was already selected, because the listener
     * call does not depend on setSelectedPosition changing anything.
     */
    public void selectItem(int position) {
        setSelectedPosition(position);

        if (listener != null && position < getItemCount()) {
            String id = itemIds.get(position);
            listener.onItemClicked(position, id);
        }
    }

    /**
     * Complete means every path item of the row's color is in finishedNames. For example, 3 of 4
     * finished gives 75.0 and false, and 4 of 4 gives 100.0 and true. An out-of-range index, any
     * other exception and a color with no items all give false.
     */
    public boolean isComplete(int position) {
        if (position < 0) {
            return false;
        }
        try {
            String key = itemIds.get(position);

            List<PathItem> items = regionMap.get(key);
            if (items != null && items.size() > 0) {
                int itemSize = items.size();
                int finishedNum = 0;

                for (int x = 0; x < items.size(); x++) {
                    PathItem item = items.get(x);
                    if (finishedNames.contains(item.getId())) {
                        finishedNum = finishedNum + 1;
                    }
                }
                float progress = finishedNum * 100.0f / itemSize;
                return progress >= 100.0f;
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    @NonNull
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Sizes are converted from 50 dp and 54 dp with the current context, so they follow
        // display density.
        normalSize = DisplayUtil.dp2px(context, 50.0F);
        selectedSize = DisplayUtil.dp2px(context, 54.0F);
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ColorViewHolder holder, int position) {
        final String id = itemIds.get(position);
        boolean selected = (selectedPosition == position);

        List<PathItem> items = regionMap.get(id);
        if (items != null && items.size() > 0) {
            int itemSize = items.size();
            int finishedNum = 0;

            for (int x = 0; x < items.size(); x++) {
                PathItem item = items.get(x);
                if (finishedNames.contains(item.getId())) {
                    finishedNum = finishedNum + 1;
                }
            }
            // Progress is a percentage. A finished row clears its number, plays the animation and
            // calls onPositionSelected on every bind; an unfinished row shows the order of its
            // first item.
            float progress = finishedNum * 100.0f / itemSize;
            if (progress >= 100.0f && listener != null) {
                holder.circleView.setText("");
                holder.circleView.invalidate();
                holder.animationView.setVisibility(View.VISIBLE);
                holder.animationView.setSpeed(1.5F);
                holder.animationView.playAnimation();
                listener.onPositionSelected(position);
            } else {
                holder.animationView.setVisibility(View.INVISIBLE);
                holder.animationView.cancelAnimation();
                holder.circleView.setText(String.valueOf(items.get(0).getOrder()));
            }
            ViewGroup.LayoutParams params = holder.circleView.getLayoutParams();
            params.width = selected ? selectedSize : normalSize;
            params.height = selected ? selectedSize : normalSize;
            holder.circleView.setLayoutParams(params);
            // The id is parsed as an integer color value; a non-numeric id throws
            // NumberFormatException here.
            holder.circleView.setColor(Integer.valueOf(id));
            holder.circleView.setSelected(selected);
            holder.circleView.setProgress(progress);
            holder.circleView.invalidate();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animating) {
                    LogUtil.debug("正在执行动画");
                    return;
                } else {
                    // The index is read at click time because removals shift rows after this
                    // holder was bound, while id stays the value captured at bind.
                    int index = holder.getAdapterPosition();

                    setSelectedPosition(index);
                    if (listener != null) {
                        listener.onItemClicked(index, id);
                    }
                }
            }
        });
    }

    /**
     * There are three cases, decided before removal. A row that is not last is removed, and the
     * row sliding into its index is reported as selected. The last of several rows is removed and
     * selection moves back one: removing index 2 of 3 selects 1. Removing the only row clears the
     * list.
     */
    public void removeItem(int position) {
        if (position < getItemCount() - 1) {
            itemIds.remove(position);
            notifyItemRemoved(position);
            notifyItemChanged(position);
            notifySelected(position);
        } else if (position > 0) {
            itemIds.remove(position);
            notifyItemRemoved(position);
            this.selectedPosition = position - 1;
            notifyItemChanged(selectedPosition);
            notifySelected(selectedPosition);
        } else {
            itemIds.clear();
            notifyDataSetChanged();
            LogUtil.debug("完成画图");
        }
    }

    /** True when position indexes a row of the current list. */
    public boolean isValidPosition(int position) {
        return position >= 0 && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return itemIds.size();
    }

    public void setData(ArrayList<String> itemIds, Map<String, CopyOnWriteArrayList<PathItem>> map) {
        this.itemIds = itemIds;
        this.regionMap = map;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private CircleView circleView;
        private LottieAnimationView animationView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            circleView = itemView.findViewById(R.id.circle_view);
            animationView = itemView.findViewById(R.id.lottie);
        }
    }

    public interface PositionChangedListener {
        void onItemClicked(int position, String color);

        void onPositionSelected(int position);
    }

}
