/*
 * Shows four drawable resources in a three-column grid through an anonymous adapter over STICKERS.
 * Cells show the drawable directly. Only a tap decodes that resource into a Bitmap, which goes to
 * the listener before the sheet dismisses itself. The listener is called without a null check, so
 * it must be set before the sheet is used.
 */
package flamengo.papeldeparede.vikkynsnorth.editarimagem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import flamengo.papeldeparede.vikkynsnorth.R;

/**
 * Bottom sheet with a grid of stickers; a tap hands that sticker back as a bitmap and closes the
 * sheet.
 */
public class StickerToolFragment extends BottomSheetDialogFragment {

    public interface StickerListener {
        void onStickerSelected(Bitmap bitmap);
    }

    /**
     * Array order is grid order: position i shows STICKERS[i], so four entries in three columns
     * fill one row and one cell of the next.
     */
    private static final int[] STICKERS = {
            R.drawable.sticker_circle, R.drawable.sticker_square,
            R.drawable.sticker_triangle, R.drawable.sticker_diamond
    };

    private StickerListener listener;

    public void setListener(StickerListener listener) {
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
        RecyclerView grid = view.findViewById(R.id.rvGrid);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                ImageView image = holder.itemView.findViewById(R.id.imgSticker);
                // The view loads the drawable itself, so no bitmap is kept per cell.
                image.setImageResource(STICKERS[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new decode on every tap, so each selection hands over its own bitmap.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                STICKERS[holder.getAdapterPosition()]);
                        listener.onStickerSelected(bitmap);
                        dismiss();
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Adding a drawable to STICKERS adds a cell.
                return STICKERS.length;
            }
        });
    }
}
