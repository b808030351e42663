/*
 * Shows topic chips that toggle on tap, keeping the chosen topics in tap order. After each toggle
 * the tapped chip is rebound to show its state, and the listener gets either a copy of the current
 * selection with the tapped position or, when the last chip was turned off, onAllSelected.
 * Selection is kept by topic text, so equal topic strings show the same state.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import beautyroom.beauty.body.photoeditor.R;

/** Topic chips: any number may be selected; with none selected the list shows all topics. */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
    public interface OnTopicListener {
        void onTopicsSelected(ArrayList<String> topics, int position);

        void onAllSelected();
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final View overlay;

        public TopicViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_topic);
            overlay = itemView.findViewById(R.id.view_topic_overlay);
        }
    }

    private final FragmentActivity activity;
    private final ArrayList<String> topics;
    /**
     * Holds topic strings, not positions; their order is the order they were chosen.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private final OnTopicListener listener;

    public TopicAdapter(FragmentActivity activity, ArrayList<String> topics, OnTopicListener listener) {
        this.activity = activity;
        this.topics = topics;
        this.listener = listener;
    }

    /**
     * -1 when the topic is not in the list.
     */
    public int positionOf(String topic) {
        return topics.indexOf(topic);
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        String topic = topics.get(position);
        holder.title.setText(topic);
        holder.title.setSelected(selected.contains(topic));
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            String clicked = topics.get(pos);
            // remove returns false when the topic was not chosen, so this one line turns it either
            // on or off.
            if (!selected.remove(clicked)) selected.add(clicked);
            notifyItemChanged(pos);
            // An empty selection means no restriction, reported as onAllSelected rather than as an
            // empty list.
            if (selected.isEmpty()) listener.onAllSelected();
            else listener.onTopicsSelected(new ArrayList<>(selected), pos);
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }
}
