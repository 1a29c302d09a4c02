/*
 * Binds a list of AppItem to cells inflated from item_mais_apps. Each cell's icon comes from a
 * drawable resource id and its text from the item's name. Each holder installs its click handler
 * once, when it is created, and asks for its bound position only at tap time. A recycled holder
 * therefore reports the cell it currently shows. The list and listener are kept as given and read
 * on every bind and tap.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import flamengo.papeldeparede.vikkynsnorth.R;
import models.AppItem;

/**
 * The more-apps grid: each cell shows an app's icon and name; a tap reports the cell's position.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {

    /** Told which cell was tapped. */
    public interface OnAppClickListener {
        void onItemClick(int position);
    }

    /**
     * Held by reference and read on every bind and count, so a caller that changes it must notify
     * the adapter.
     */
    private final List<AppItem> apps;
    private final OnAppClickListener listener;

    public AppsAdapter(List<AppItem> apps, OnAppClickListener listener) {
        this.apps = apps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mais_apps, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        AppItem app = apps.get(position);
        holder.icon.setImageResource(app.getIconResId());
        holder.name.setText(app.getName());
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only sets values.
            icon = itemView.findViewById(R.id.img_app);
            name = itemView.findViewById(R.id.txt_app);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getBindingAdapterPosition());
                }
            });
        }
    }
}
