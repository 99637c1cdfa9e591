/*
 * A generic RecyclerView adapter that inflates one layout for every row and leaves filling each
 * row to the subclass's bindItem. Each row gets a BaseViewHolder, which looks up child views once
 * and keeps them in a SparseArray, so later binds of a recycled row skip findViewById. Its setters
 * return the holder, so calls can be chained. A row click listener is wired only when a holder is
 * created, so it has to be set before the list first lays out.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.ImageLoadUtil;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.BaseViewHolder> {
    private Context context;
    private List<T> items;
    private int layoutResId;
    private int selectedIndex = -1;
    private OnViewItemClickListener itemClickListener;
    private boolean enabled = false;
    /**
     * Called on every bind with the row position; the subclass reads its own data and fills the
     * holder through the setters below.
     */
    protected abstract void bindItem(BaseViewHolder holder, int position);
    public interface OnViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private final Context context;
        private final SparseArray<View> views;
        public BaseViewHolder(Context context,View root) {
            super(root);
            this.context = context;
            this.root = root;
            views = new SparseArray<>();
        }

        public RecyclerView getRecyclerView(int viewId) {
            return findView(viewId);
        }

        // Caches looked-up views by id.
        protected <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = root.findViewById(viewId);
                views.put(viewId,view);
            }
            // The cast is unchecked, so asking for the wrong view type fails with a
            // ClassCastException where the caller assigns the result.
            return (T) view;
        }

        /**
         * When isContextValid is false no request is made, and a recycled view keeps its previous image.
         */
        public BaseViewHolder setImageUrl(int viewId, String url) {
            ImageView view = findView(viewId);
            if (ImageLoadUtil.isContextValid(context)) {
                Glide.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_rectangle).dontTransform()).into(view);
            }
            return this;
        }

        public void setOnClickListener(int id,View.OnClickListener listener) {
            View view = findView(id);
            view.setOnClickListener(listener);
        }

        public BaseViewHolder setText(int viewId, String text) {
            TextView textView = findView(viewId);
            textView.setText(text);
            return this;
        }
    }

    public BaseListAdapter(Context context, int layoutResId, List<T> items) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder,position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the layout params that suit the
        // RecyclerView without adding the view; RecyclerView adds it itself.
        View view = LayoutInflater.from(this.context).inflate(layoutResId,parent,false);
        BaseViewHolder holder = new BaseViewHolder(context,view);
        // Only holders created after setOnRecyclerViewItemClickListener get a click handler; rows
        // that were already created keep none.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured here, because one
                    // holder is reused for many positions.
                    itemClickListener.onItemClick(v,holder.getLayoutPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null? items.size(): 0;
    }

    public void setOnRecyclerViewItemClickListener(OnViewItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
}
