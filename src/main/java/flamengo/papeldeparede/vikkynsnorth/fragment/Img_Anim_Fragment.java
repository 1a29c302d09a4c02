/*
 * Shows the app's bundled videos in a two-column grid. When its view is created, it first rebuilds
 * the shared ImageRepository.images list from the videos_animados string array, then attaches an
 * AnimGridAdapter to recycler_anim. That list is static, so it outlives the fragment and is shared
 * with other screens. Each resume records this screen in MenuPrincipal.currentTag.
 */
package flamengo.papeldeparede.vikkynsnorth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.AnimGridAdapter;

import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.R;

import gallery.ImageItem;
import gallery.ImageRepository;

/**
 * The animated wallpapers screen: a grid of the videos shipped with the app. A tap opens
 * AnimWallpaperFragment with that video.
 */
public class Img_Anim_Fragment extends Fragment {
    /**
     * Written into MenuPrincipal.currentTag on every resume, so it is the value that marks this
     * screen as the visible one.
     */
    static String fragmentName = "Img_Anim_Fragment";
    private RecyclerView recyclerView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Img_Anim_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.img_anim_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the adapter is built, so the shared list already holds this screen's videos
        // when the grid is attached.
        loadVideos();
        recyclerView = view.findViewById(R.id.recycler_anim);
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
        recyclerView.setAdapter(new AnimGridAdapter(requireActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        MenuPrincipal.currentTag = fragmentName;
    }

    /**
     * Refills ImageRepository.images with one android.resource URI per raw video named in
     * videos_animados. It is cleared first, so a new view never duplicates the list.
     */
    private void loadVideos() {
        ImageRepository.images.clear();
        String prefix = "android.resource://" + requireContext().getPackageName() + "/raw/";
        for (String name : getResources().getStringArray(R.array.videos_animados)) {
            ImageItem item = new ImageItem();
            item.setUrl(prefix + name);
            ImageRepository.images.add(item);
        }
    }
}
