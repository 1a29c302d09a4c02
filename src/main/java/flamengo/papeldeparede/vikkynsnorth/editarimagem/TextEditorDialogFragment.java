/*
 * Passes the starting text and colour through the fragment's arguments, so they survive
 * recreation, and reads them back when the view is created. The colour row reuses
 * BrushToolFragment's palette. Each pick updates both the field's text colour and colorCode, which
 * is the value Done reports. Done always dismisses but calls the listener only for non-empty text
 * and a set listener. An empty text therefore closes the dialog with nothing reported.
 */
package flamengo.papeldeparede.vikkynsnorth.editarimagem;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import flamengo.papeldeparede.vikkynsnorth.R;

/**
 * Dialog to type a text and pick its colour. "Done" with a non-empty text reports both to the
 * listener; the dialog then closes.
 */
public class TextEditorDialogFragment extends DialogFragment {

    public static final String TAG = "TextEditorDialogFragment";
    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";

    public interface OnTextEditorListener {
        void onDone(String inputText, int colorCode);
    }

    private OnTextEditorListener listener;
    /**
     * Starts from the arguments and then follows the last swatch tapped.
     */
    private int colorCode;

    /** Shows the dialog empty, with white text. */
    public static TextEditorDialogFragment show(@NonNull AppCompatActivity activity) {
        return show(activity, "", Color.WHITE);
    }

    /** Shows the dialog with the given text and colour, e.g. to edit a text already added. */
    public static TextEditorDialogFragment show(@NonNull AppCompatActivity activity, @NonNull String inputText, int colorCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        // Shown under TAG in the activity's fragment manager; the returned fragment lets the
        // caller attach a listener after show.
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(OnTextEditorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width, so the text field is usable.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText editText = view.findViewById(R.id.edtAddText);
        TextView doneText = view.findViewById(R.id.txtAddTextDone);
        LinearLayout colorRow = view.findViewById(R.id.textColorRow);

        // requireArguments throws when there are no arguments, so this fragment must be created
        // through show.
        editText.setText(requireArguments().getString(EXTRA_INPUT_TEXT));
        colorCode = requireArguments().getInt(EXTRA_COLOR_CODE);
        // The field takes the colour at once, so the typed text previews it.
        editText.setTextColor(colorCode);

        // Same swatches as the brush sheet, but this listener only recolours locally; nothing is
        // reported until Done.
        BrushToolFragment.addColorViews(colorRow, new BrushToolFragment.ColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                colorCode = color;
                editText.setTextColor(color);
            }
        });

        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace counts as text; only a field with no characters is skipped.
                String inputText = editText.getText().toString();
                if (!inputText.isEmpty() && listener != null)
                    listener.onDone(inputText, colorCode);
                dismiss();
            }
        });
    }
}
