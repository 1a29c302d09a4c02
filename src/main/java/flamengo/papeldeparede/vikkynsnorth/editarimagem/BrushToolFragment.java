/*
 * Inflates fragment_bottom_brush, fills its colour row with tappable squares and hooks one shared
 * listener to both seek bars. Every change goes straight to the BrushListener. Each callback calls
 * it without a null check, so the listener must be set before the sheet is used. addColorViews and
 * COLORS are package-level, so the text dialog builds the same palette. Values are the bars' raw
 * progress, with ranges set by the layout.
 */
package flamengo.papeldeparede.vikkynsnorth.editarimagem;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import flamengo.papeldeparede.vikkynsnorth.R;

/**
 * Bottom sheet of the brush: a row of colours, an opacity bar (0-100) and a size bar. Each change
 * is reported to the listener at once.
 */
public class BrushToolFragment extends BottomSheetDialogFragment {

    public interface BrushListener {
        void onBrushColorChanged(int color);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);
    }

    /** The colours offered by the brush and the text dialog. */
    static final int[] COLORS = {
            Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, 0xFFFF9800, 0xFF795548
    };

    private BrushListener listener;

    public void setListener(BrushListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_brush, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout colorRow = view.findViewById(R.id.brushColorRow);
        addColorViews(colorRow, new ColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                listener.onBrushColorChanged(color);
            }
        });

        SeekBar opacityBar = view.findViewById(R.id.sbOpacity);
        SeekBar sizeBar = view.findViewById(R.id.sbSize);
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves both bars, told apart by id; any bar that is not sbOpacity
                // is treated as size.
                if (seekBar.getId() == R.id.sbOpacity)
                    listener.onOpacityChanged(progress);
                else
                    listener.onBrushSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        };
        opacityBar.setOnSeekBarChangeListener(barListener);
        sizeBar.setOnSeekBarChangeListener(barListener);
    }

    interface ColorPickedListener {
        void onColorPicked(int color);
    }

    /** Fills a row with one square per colour in COLORS; a tap reports that colour. */
    static void addColorViews(LinearLayout row, final ColorPickedListener picked) {
        // Converts 40 dp to pixels: at density 2.0 each square is 80 px, with a 10 px margin on
        // every side.
        int size = (int) (40 * row.getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            // A plain View with a background colour serves as the swatch, one per colour in COLORS
            // order.
            View swatch = new View(row.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // color is the loop's final variable, so each swatch reports its own colour.
                    picked.onColorPicked(color);
                }
            });
            // Swatches are appended, so calling this twice on one row doubles them.
            row.addView(swatch);
        }
    }
}
