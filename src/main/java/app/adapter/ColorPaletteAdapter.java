/*
 * Palette list for a painting screen. Each cell is a circle in one color showing its number and a
 * progress value, and the selected cell is drawn larger. Progress is the share of the color's
 * region indexes found in the shared selectedColors list. Tapping a cell moves the selection
 * unless painting or animating is set, and setSelectedPosition rebinds the old and new cells and
 * then reports the new position to the listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralazo.color.bean.ColorBean;
import com.bralazo.color.bean.FunColorBean;
import com.bralazo.color.view.CircleView;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.DisplayUtil;
import app.util.LogUtil;

import java.util.List;

public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ColorViewHolder> {
    private List<FunColorBean> colors;
    /**
     * Starts at 0 as the Java int default, so the first cell is selected until something else is
     * set.
     */
    private int selectedPosition;
    private List<Integer> selectedColors;
    /**
     * Pixel sizes for unselected and selected circles, computed in onCreateViewHolder, which
     * always runs before a holder is first bound.
     */
    private int smallSize;
    private int largeSize;
    private boolean painting;
    private boolean animating;

    private OnPositionChangedListener positionChangedListener;

    /**
     * selectedColors is the list of filled region indexes; a cell shows how many of its indexes
     * it holds.
     */
    public ColorPaletteAdapter(List<FunColorBean> colors, List<Integer> selectedColors) {
        this.colors = colors;
        this.selectedColors = selectedColors;
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private CircleView circleView;
        private LottieAnimationView animationView;

        ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            this.circleView = itemView.findViewById(R.id.circle_view);
            this.animationView = itemView.findViewById(R.id.lottie);
        }
    }

    private int toArgb(ColorBean colorBean) {
        return Color.argb(colorBean.getA(), colorBean.getR(), colorBean.getG(), colorBean.getB());
    }

    // Percentage of indexes in goodMap that also appear in myMap.
    private float computeMatchRate(@NonNull List<Integer> goodMap, @NonNull List<Integer> myMap) {
        // Example: goodMap [3, 5, 7, 9] with myMap holding 3 and 7 gives 2 * 100 / 4 = 50. An
        // empty goodMap gives 0 / 0 in float, which is NaN. Each contains call scans myMap, so the
        // cost grows with the product of both sizes.
        int size = goodMap.size();
        int match = 0;
        for (Integer item : goodMap) {
            if (myMap.contains(item)) {
                match++;
            }
        }
        return (match * 100F) / size;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        FunColorBean item = colors.get(position);
        int currentColor = toArgb(item.getColor());
        List<Integer> indexes = item.getIndexes();
        boolean isSelected = (selectedPosition == position);
        float rate = computeMatchRate(indexes, selectedColors);
        boolean isFilled = rate == 100;
        // A recycled holder may still show an animation from another cell, so the animation is
        // hidden and stopped first.
        holder.animationView.setVisibility(View.INVISIBLE);
        holder.animationView.cancelAnimation();
        holder.circleView.setText(item.getPosition());
        // Width and height are set on every bind, because a recycled view keeps the size of the
        // cell it last showed.
        ViewGroup.LayoutParams lp = holder.circleView.getLayoutParams();
        if (isSelected) {
            lp.width = largeSize;
            lp.height = largeSize;
        } else {
            lp.width = smallSize;
            lp.height = smallSize;
        }
        holder.circleView.setLayoutParams(lp);
        holder.circleView.setColor(currentColor);
        holder.circleView.setSelected(isSelected);
        holder.circleView.setProgress(rate);
        holder.circleView.invalidate();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While either flag is set, a tap only logs and returns.
                if (painting) {
                    LogUtil.debug("页面正在绘制");
                    return;
                }
                if (animating) {
                    LogUtil.debug("正在执行动画");
                    return;
                }
                // The position is read at tap time, because the one passed to onBindViewHolder can
                // be stale after items move.
                int position = holder.getAdapterPosition();
                if (position != selectedPosition) {
                    setSelectedPosition(position);
                }
            }
        });
    }

    public void setOnPositionChangedListener(OnPositionChangedListener positionChangedListener) {
        this.positionChangedListener = positionChangedListener;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context cx = parent.getContext();
        smallSize = DisplayUtil.dp2px(cx, 40.0F);
        largeSize = DisplayUtil.dp2px(cx, 46.0F);
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_item, parent, false));
    }

    public void setPainting(boolean painting) {
        this.painting = painting;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Re-selecting the current cell does nothing, so the listener only hears real changes.
        if (this.selectedPosition == selectedPosition) {
            return;
        }
        int oldPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // Both cells are rebound so the old one shrinks to smallSize and the new one grows to
        // largeSize.
        notifyItemChanged(oldPosition);
        notifyItemChanged(this.selectedPosition);
        if (positionChangedListener != null) {
            positionChangedListener.onPositionChanged(selectedPosition);
        }
    }
}
