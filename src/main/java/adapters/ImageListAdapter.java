/*
 * Shows image URLs as thumbnails, each loaded by Picasso and fitted and center-cropped into
 * list_image. A tap starts a full-size load of that URL through makeCurrent. Only when that bitmap
 * arrives do currentBitmap and imageUrl change and the root view's imageview receive it.
 * makeCurrent is static and can run without an adapter, and every path shares the two static
 * fields, so the last load to finish wins. A failed load prints its stack trace and leaves the
 * current image as it was.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import flamengo.papeldeparede.vikkynsnorth.R;
import gallery.ImageItem;

/**
 * The strip of images in WallpaperSetFragment. It also holds the current image: its bitmap
 * (set, shared, edited) and its URL. A tap makes that image current and shows it in imageview.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {
    /**
     * Null until the first load succeeds, so readers must cope with null.
     */
    public static Bitmap currentBitmap;
    public static String imageUrl;

    private final Context context;
    private final ArrayList<ImageItem> items;
    // Picasso keeps targets weakly, so the pending one is held here.
    private Target loadTarget;

    public ImageListAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String url = items.get(position).getUrl();
        // The thumbnail is scaled to the view size, so it is never the bitmap kept as current.
        Picasso.get().load(url).fit().centerCrop().into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root view is used so the lookup can reach imageview, which lies outside this
                // list's own rows.
                selectImage(url, v.getRootView());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Makes the tapped image current and shows it in the screen's large image view.
    private void selectImage(final String url, final View root) {
        // Each tap replaces the held target, so only the newest pending load stays referenced
        // here.
        loadTarget = makeCurrent(url, new OnCurrent() {
            @Override
            public void onCurrent(Bitmap bitmap) {
                ImageView imageView = root.findViewById(R.id.imageview);
                // Null when the window holds no view with that id; the bitmap has still been made
                // current.
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /** What a tap does once its image is the current one. */
    public interface OnCurrent {
        void onCurrent(Bitmap bitmap);
    }

    /**
     * Loads the bitmap at url, makes it and url the current image, then calls then. Picasso keeps
     * targets weakly, so the caller holds the returned one while it is pending.
     */
    public static Target makeCurrent(final String url, final OnCurrent then) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                currentBitmap = bitmap;
                imageUrl = url;
                then.onCurrent(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                e.printStackTrace();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.get().load(url).into(target);
        return target;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.list_image);
        }
    }
}
