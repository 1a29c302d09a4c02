/*
 * Backs a grid of images: each cell loads its URL with Picasso, scaled to fill the cell, and a tap
 * hands that URL to ImageListAdapter.makeCurrent. The Target it returns is kept in loadTarget.
 * Once the callback delivers the bitmap, the activity switches to WallpaperSetFragment. The item
 * list belongs to the caller and is only read here, never changed.
 */
package gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import adapters.ImageListAdapter;
import app.screens.WallpaperSetFragment;
import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.R;

/**
 * The wallpapers grid: one cell per image URL. A tap loads that image, makes it the current one
 * and opens WallpaperSetFragment.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {
    // Gap strategy that WallpaperSetFragment gives to its strip's layout manager.
    public static int layoutMode = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS;

    private final Context context;
    /**
     * Read by position on every bind, and the item count follows its size, so changes made
     * elsewhere need a notify call before they show.
     */
    private final ArrayList<ImageItem> items;
    // Picasso keeps targets weakly, so the pending one is held here.
    private Target loadTarget;

    public ImageGridAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The URL is read once per bind and captured by the listener, so a recycled holder always
        // opens the image it currently shows.
        final String url = items.get(position).getUrl();
        // fit() waits until the ImageView has a measured size; centerCrop then fills it, cutting
        // off whatever overflows.
        Picasso.get().load(url).fit().centerCrop().into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImage(url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Makes the tapped image current and opens the set-wallpaper screen on the back stack.
    private void openImage(final String url) {
        // Each tap replaces the held Target, so only the latest tap stays referenced from here.
        loadTarget = ImageListAdapter.makeCurrent(url, new ImageListAdapter.OnCurrent() {
            @Override
            public void onCurrent(Bitmap bitmap) {
                // The context must be a FragmentActivity, or this cast throws when the bitmap
                // arrives.
                MenuPrincipal.openScreen((FragmentActivity) context, WallpaperSetFragment.class, true);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.grid_image);
        }
    }
}
