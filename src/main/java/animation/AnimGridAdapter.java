/*
 * Builds one cell per entry of ImageRepository.images. Every cell gets the same placeholder
 * drawable and a label formatted from its 1-based position. The count is read from the shared
 * static list on every call, so the grid follows that list once the adapter is notified. A tap
 * writes the position into ImageRepository.currentIndex before opening the screen, and that field
 * is the only thing carrying the position to it.
 */
package animation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.AnimWallpaperFragment;

import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.R;

import gallery.ImageRepository;

/**
 * Grid of the animated wallpapers in ImageRepository.images: a placeholder thumbnail and the label
 * "Animado N" per video. A tap opens AnimWallpaperFragment with that video.
 */
public class AnimGridAdapter extends RecyclerView.Adapter<AnimGridAdapter.ViewHolder> {
    private final Activity activity;

    public AnimGridAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anim_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.thumb.setImageResource(R.drawable.anim_placeholder);
        // position + 1 makes labels count from 1: the cell at position 0 shows N = 1.
        holder.label.setText(activity.getString(R.string.anim_label, position + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, since this holder may be rebound to another position after
                // this bind.
                openVideo(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return ImageRepository.images.size();
    }

    // Makes the tapped video the current one and shows it in AnimWallpaperFragment.
    private void openVideo(int position) {
        ImageRepository.currentIndex = position;
        // The activity must be a FragmentActivity or this cast fails; true puts the screen on the
        // back stack, so Back returns to the grid.
        MenuPrincipal.openScreen((FragmentActivity) activity, AnimWallpaperFragment.class, true);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.anim_thumb);
            label = itemView.findViewById(R.id.anim_label);
        }
    }
}
