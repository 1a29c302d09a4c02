/*
 * Fills a RecyclerView with every ToolType, one row per constant, in declaration order. Binding
 * sets the icon and label for the tool at that position; the eraser's label comes from a static
 * field of EditImageActivity2. Each row's click listener looks up its current position at tap time
 * and passes that tool to the listener given at construction.
 */
package tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import flamengo.papeldeparede.vikkynsnorth.R;
import flamengo.papeldeparede.vikkynsnorth.editarimagem.EditImageActivity2;

/**
 * The editor's tool row: one icon and label per tool; a tap reports that tool.
 */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ViewHolder> {

    public interface ToolsListener {
        void onToolSelected(ToolType toolType);
    }

    /**
     * Cached once; position n always maps to the constant with ordinal n, e.g. position 2 is
     * ERASER.
     */
    private static final ToolType[] TOOLS = ToolType.values();

    private final ToolsListener listener;

    public ToolsAdapter(ToolsListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editor_tool, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ToolType tool = TOOLS[position];
        holder.icon.setImageResource(iconFor(tool));
        // The eraser's label is set by the activity before the adapter is attached.
        if (tool == ToolType.ERASER)
            holder.label.setText(EditImageActivity2.eraserLabel);
        else
            holder.label.setText(labelFor(tool));
    }

    @Override
    public int getItemCount() {
        return TOOLS.length;
    }

    private static int iconFor(ToolType tool) {
        switch (tool) {
            case BRUSH: return R.drawable.ic_editor_brush;
            case TEXT: return R.drawable.ic_editor_text;
            case ERASER: return R.drawable.ic_editor_eraser;
            case EMOJI: return R.drawable.ic_editor_emoji;
            // The default covers STICKER, the only constant without its own case.
            default: return R.drawable.ic_editor_sticker;
        }
    }

    /**
     * ERASER never reaches this method, since onBindViewHolder takes its label from the activity;
     * the default serves STICKER.
     */
    private static int labelFor(ToolType tool) {
        switch (tool) {
            case BRUSH: return R.string.label_brush;
            case TEXT: return R.string.label_text;
            case EMOJI: return R.string.label_emoji;
            default: return R.string.label_sticker;
        }
    }

    /**
     * Non-static so that each holder can reach the adapter's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgToolIcon);
            label = itemView.findViewById(R.id.txtTool);
            // Set once per holder rather than on every bind, so it must read the position at the
            // moment of the tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION appears while the holder is being removed or the data is waiting
                    // for a layout; such taps are ignored.
                    if (position != RecyclerView.NO_POSITION)
                        listener.onToolSelected(TOOLS[position]);
                }
            });
        }
    }
}
