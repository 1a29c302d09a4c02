/*
 * Reads the emoji strings from editor_emojis and shows them in a five-column grid, built by an
 * anonymous adapter over that array. Each cell's text is set on bind. Its click handler reads the
 * holder's position at tap time, sends that string to the listener and dismisses the sheet. The
 * listener is called without a null check, so it must be set before any tap.
 */
package flamengo.papeldeparede.vikkynsnorth.editarimagem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import flamengo.papeldeparede.vikkynsnorth.R;

/**
 * Bottom sheet with a grid of emoji; a tap reports that emoji and closes the sheet.
 */
public class EmojiToolFragment extends BottomSheetDialogFragment {

    public interface EmojiListener {
        void onEmojiSelected(String emoji);
    }

    private EmojiListener listener;

    public void setListener(EmojiListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String[] emojis = getResources().getStringArray(R.array.editor_emojis);
        RecyclerView grid = view.findViewById(R.id.rvGrid);
        // Five columns: an array of 12 emoji makes three rows, with 2 in the last.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 5));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_emoji, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                TextView text = holder.itemView.findViewById(R.id.txtEmoji);
                text.setText(emojis[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading the position at tap time keeps the right emoji after the row is
                        // recycled.
                        listener.onEmojiSelected(emojis[holder.getAdapterPosition()]);
                        // The sheet closes right after reporting, so one tap picks exactly one
                        // emoji.
                        dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return emojis.length;
            }
        });
    }
}
