package options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the phone's 'Recording Program Options' sheet: one per airing of the program that
 * can be recorded, each showing its title and start and reporting a tap to the listener.
 */
public final class RecordingOptionsAdapter extends RecyclerView.Adapter<RecordingOptionsAdapter.OptionHolder> {

    /** Told which airing the user tapped. */
    public interface OnOptionSelected {
        void onOptionSelected(ContentData option);
    }

    public final List<ContentData> options = new ArrayList<>();
    public final OnOptionSelected listener;

    public RecordingOptionsAdapter(List<ContentData> options, OnOptionSelected listener) {
        this.options.addAll(options);
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new OptionHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        ContentData option = options.get(position);
        holder.label.setText(RecordingOptionsPresenter.describe(holder.itemView.getContext(), option));
        holder.itemView.setOnClickListener(v -> listener.onOptionSelected(option));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /** One option row. */
    public static final class OptionHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public OptionHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(android.R.id.text1);
        }
    }

    /** The views of the sheet (layout recording_program_options): its option list and its cancel button. */
    public static final class ViewHolder {
        public final View root;
        public final RecyclerView optionsList;
        public final View cancelButton;

        public ViewHolder(View root) {
            this.root = root;
            this.optionsList = root.findViewById(R.id.recording_options_list);
            this.cancelButton = root.findViewById(R.id.recording_options_cancel);
        }
    }
}
