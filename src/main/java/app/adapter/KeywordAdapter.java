/*
 * Shows keyword strings, one row each with a label and a close icon, and reports taps to one
 * KeywordListener. A tap on the close icon reports a removal, and a tap on the row reports a
 * selection. The adapter never changes its own list, so any removal has to be done on the list by
 * the caller.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import java.util.ArrayList;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder> {

    private ArrayList<String> keywords;
    /**
     * Optional, and only read when a tap happens, so it may be set before or after rows are bound.
     * While it is null, taps do nothing.
     */
    private KeywordListener listener;
    private Context context;

    public KeywordAdapter(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    @Override
    public void onBindViewHolder(@NonNull KeywordViewHolder holder, int position) {
        // The keyword is captured at bind time, so each click reports the text the row showed when
        // it was last bound.
        String keyword = keywords.get(position);
        holder.keywordText.setText(keyword);

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKeywordRemoved(keyword);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKeywordSelected(keyword);
                }
            }
        });
    }

    @NonNull
    @Override
    public KeywordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Taken from the parent RecyclerView so inflation uses its context. It is only assigned
        // here.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_keyword, parent, false);
        return new KeywordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return keywords == null ? 0 : keywords.size();
    }

    public class KeywordViewHolder extends RecyclerView.ViewHolder {
        private TextView keywordText;
        private ImageView closeButton;

        public KeywordViewHolder(@NonNull View itemView) {
            super(itemView);
            keywordText = itemView.findViewById(R.id.name);
            closeButton = itemView.findViewById(R.id.close);
        }
    }

    public void setListener(KeywordListener listener) {
        this.listener = listener;
    }

    public interface KeywordListener {
        void onKeywordSelected(String keyword);
        void onKeywordRemoved(String keyword);
    }
}
