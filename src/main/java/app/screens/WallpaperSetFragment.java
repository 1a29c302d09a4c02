/*
 * Shows one image full size above a horizontal strip of images, with four buttons that set the
 * image as the home-screen wallpaper, set it as the lock-screen wallpaper, share it, or open it in
 * the editor. Each button stores a one-character action code and goes through
 * checkStoragePermission, and applyWallpaperSelection then runs that code on the main thread half
 * a second later. The image comes from the static ImageListAdapter.currentBitmap and the strip's
 * adapter from ImageGridFragment's static field, so the screen reads state held by those classes
 * instead of fragment arguments. For home, lock and edit, an interstitial from one of AdLoader's
 * four rotating slots may run first, and the action completes in that ad's close or failure
 * callback.
 */
package app.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;

import app.ads.AdLoader;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import adapters.ImageListAdapter;
import gallery.ImageGridAdapter;
import dialogs.DialogHelper;

import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.PrefsManager;
import flamengo.papeldeparede.vikkynsnorth.R;
import flamengo.papeldeparede.vikkynsnorth.StorageUtils;
import flamengo.papeldeparede.vikkynsnorth.editarimagem.EditImageActivity2;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lifecycle overrides other than onCreateView, onViewCreated, onResume and
 * onRequestPermissionsResult only forward to the superclass. The screen's work is split between
 * view setup, the permission step and the delayed action runner.
 */
public class WallpaperSetFragment extends Fragment {

    /**
     * Holds the dx of the most recent onScrolled call from the strip, not a running total.
     * Scrolling 30 px right and then 10 px left leaves -10 here, not 20.
     */
    public static int scrollX = 0;
    /**
     * Same as scrollX but for dy. In a strip with horizontal orientation this is normally 0.
     */
    public static int scrollY = 0;
    /**
     * onResume writes this into MenuPrincipal.currentScreen, so renaming it changes what that field
     * reports for this screen.
     */
    static String screenName = "Img_Set_Wall_Est_Fragment";
    /**
     * Passed as the root to inflate in both toast helpers. With a non-null root the toast layout
     * is attached to it and inflate returns that root. With null it returns the newly inflated
     * layout.
     */
    LinearLayout toastLayout;
    Activity activity;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Reassigned from WallpaperManager.getInstance just before each use, so every path that sets a
     * wallpaper fetches it again rather than relying on an earlier value.
     */
    WallpaperManager wallpaperManager;
    private View rootView;
    private ImageButton setHomeButton;
    private ImageButton setLockButton;
    private ImageButton editButton;
    private ImageButton shareButton;
    private RecyclerView horizontalRecycler;
    /**
     * Built once per view creation in onCreateView. onResume dismisses it every time the screen
     * comes back, including after an ad, the share chooser or the editor closes.
     */
    private Dialog progressDialog;
    private ImageView imageView;
    // "1" = home screen, "2" = lock screen, "3" = share, "4" = edit
    private String pendingAction;

    /**
     * Filled from a string resource in onViewCreated.
     */
    private String teamName = "";

    private String subtitle = "";

    /**
     * Application context taken in onCreateView. The edit action uses it for its time-stamp check,
     * while home and lock use requireActivity.
     */
    private Context appContext;

    public static String currentImageName;

    private CountDownTimer countDownTimer = null;

    /**
     * Shows a custom toast with the error background and icon. LENGTH_LONG gives a long toast and any
     * other value gives LENGTH_SHORT. It differs from showSuccessMessage only in the colour and
     * icon resources. It needs activity to be set already.
     */
    private void showErrorMessage(String message, int duration) {
        // Inflates a new copy of the toast layout on every call, so two toasts never share one
        // view.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.messagem_custom, toastLayout);
        LinearLayout layoutBackgroundColor = layout.findViewById(R.id.message_toast_container);
        TextView tv = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);
        // getDrawable on a colour resource yields a plain colour drawable, which fills the toast
        // container's background.
        layoutBackgroundColor.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.color.cor_fundo_message_erro));
        image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_erro));
        tv.setText(message);
        // A Toast built with its constructor and given a view through setView shows that custom
        // layout instead of the standard text bubble.
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // Only the exact value Toast.LENGTH_LONG, which is 1, gives a long toast.
        // applyWallpaperSelection passes 1, so its messages stay up long, and the permission
        // handler passes 0, so its message is short.
        if (duration == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same steps as showErrorMessage but with the success background colour and icon. It also
     * needs activity to be set already.
     */
    private void showSuccessMessage(String message, int duration) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.messagem_custom, toastLayout);
        LinearLayout layoutBackgroundColor = layout.findViewById(R.id.message_toast_container);
        TextView tv = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);
        layoutBackgroundColor.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.color.cor_fundo_message_ok));
        image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_ok));
        tv.setText(message);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if (duration == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        toast.show();
    }

    /**
     * Decides whether a button tap runs its action now or first asks for storage permission. All
     * four buttons pass through here, share and edit included.
     */
    private void checkStoragePermission() {
        // The check applies only up to API level 32. On API level 33 and above the condition is
        // false whatever the permission state, so the action always runs directly.
        if (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The result for request code 1 is handled in onRequestPermissionsResult, which only shows a message on
            // denial. Nothing in this class runs the pending action after a grant, so the user has
            // to tap the button again.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            // Reached when the permission is already granted or the API level is above 32.
            // applyWallpaperSelection reads pendingAction, so the click listener must set it
            // before calling this method.
            applyWallpaperSelection();
        }
    }

    /**
     * Closes the progress dialog and removes FLAG_NOT_TOUCHABLE from the activity window, so that
     * if the window had been made untouchable, it takes touches again.
     */
    private void dismissDialogAndClearFlag() {
        dismissDialog();
        // Clearing a flag that is not set leaves the window unchanged, so this call is harmless
        // when nothing set it.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    private void dismissDialog(){
        // progressDialog is created in onCreateView. Dismissing a dialog that is not showing does nothing.
        progressDialog.dismiss();
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        MenuPrincipal.currentScreen = screenName;
        // Stores an empty string through PrefsManager.setBtTela each time this screen resumes, so
        // the stored value never carries over from an earlier visit.
        PrefsManager.getInstance(getActivity()).setBtTela("");
        // Needs progressDialog and activity, which onCreateView sets. onResume always follows
        // onCreateView in the fragment lifecycle, so both are present here.
        dismissDialogAndClearFlag();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds the image view, the horizontal image strip and the four action buttons. It uses
     * activity, which is assigned in onCreateView, so that must already have run.
     */
    @Override
    @SuppressLint({"SetJavaScriptEnabled", "NotifyDataSetChanged"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.rootView = view;

        // subtitle is reset to empty on each view creation, so a recreated view never keeps a
        // value set before.
        teamName = activity.getString(R.string.nome_equipe);
        subtitle = "";

        imageView = rootView.findViewById(R.id.imageview);
        // Shows the same static bitmap that every action below works on. If another screen
        // replaces ImageListAdapter.currentBitmap, the actions use the new one even though this
        // view still shows the old one.
        imageView.setImageBitmap(ImageListAdapter.currentBitmap);

        drawerLayout =  this.rootView.findViewById(R.id.drawerLayout);
        // Registers drawerToggle as the drawer listener. Whatever that field holds when this runs
        // is what gets registered.
        drawerLayout.setDrawerListener(drawerToggle);

        horizontalRecycler = this.rootView.findViewById(R.id.horizontalRecyclerView);
        horizontalRecycler.setHasFixedSize(true);
        // This linear manager is set first and then replaced by the staggered grid manager a few
        // steps later. Only the staggered manager is in place once this method returns.
        LinearLayoutManager LayoutManagerForHorizontalRecyclerView = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        SnapHelper horizontallScrollSnapHelper = new LinearSnapHelper();

        horizontalRecycler.setLayoutManager(LayoutManagerForHorizontalRecyclerView);

        // The snap helper hooks into the RecyclerView itself and asks it for its current layout
        // manager at fling time, so it keeps snapping after the manager is replaced.
        horizontallScrollSnapHelper.attachToRecyclerView(horizontalRecycler);

        // One span with horizontal orientation gives a single row. The lint suppression is needed
        // because the orientation constant comes from LinearLayoutManager. It has the same value,
        // 0, as the staggered manager's own HORIZONTAL.
        @SuppressLint("WrongConstant") StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, LinearLayoutManager.HORIZONTAL);
        // The gap strategy comes from a static field in ImageGridAdapter, so this strip handles
        // gaps the same way that class is set up to.
        staggeredGridLayoutManager.setGapStrategy(ImageGridAdapter.layoutMode);
        horizontalRecycler.setLayoutManager(staggeredGridLayoutManager);
        // Uses the adapter object stored in ImageGridFragment's static field, so the strip lists
        // whatever that adapter currently holds.
        horizontalRecycler.setAdapter(ImageGridFragment.gridAdapter);

        // Records each scroll step in the static scrollX and scrollY fields, where code in other
        // classes can read them.
        horizontalRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollX = dx;
                scrollY = dy;
            }
        });

        setHomeButton = rootView.findViewById(R.id.botao_definir_tela);
        setLockButton = rootView.findViewById(R.id.botao_definir_tela_bloqueio);
        editButton = rootView.findViewById(R.id.botao_edit);
        shareButton = rootView.findViewById(R.id.botao_share);

        // Each of the four listeners sets the action code first and only then calls
        // checkStoragePermission. That order matters because the delayed runner reads
        // pendingAction when it fires, not when it is posted.
        setHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = "1";
                // Two taps within half a second post two runnables. Both read pendingAction when
                // they run, so both act on the code from the later tap.
                checkStoragePermission();
            }
        });

        setLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = "2";
                checkStoragePermission();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = "3";
                checkStoragePermission();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = "4";
                checkStoragePermission();
            }
        });
    }

    /**
     * Only forwards to the superclass. activity is taken in onCreateView instead.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Sets activity and progressDialog, which onViewCreated, onResume and the message helpers rely on.
     * pendingAction starts empty, and an empty value matches none of the four codes, so a run of
     * applyWallpaperSelection with it does nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets activity, which the toast helpers, dismissDialogAndClearFlag and all the ad calls
        // use. This must happen before onViewCreated reads it.
        activity = getActivity();
        appContext = activity.getApplicationContext();
        // The dialog is created here but never shown in this class. onResume only dismisses it.
        progressDialog = DialogHelper.createProgressDialog(activity);
        pendingAction = "";
        // Inflates without attaching to container, as a fragment must. The fragment manager adds
        // the returned view itself.
        return inflater.inflate(R.layout.img_set_wall_est_fragment, container, false);
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only forwards to the superclass. The view fields still point at the old views until
     * onViewCreated runs again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles the answer to the request made in checkStoragePermission. A grant shows nothing and
     * does not run the action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // No request in this class uses code -1, so this branch has no effect.
            case -1:

                break;
            case 1:
                // An empty grantResults array, which the system delivers when the request is
                // interrupted, counts as a denial. For example, length 0 makes the first test true
                // and the error message is shown without reading index 0.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showErrorMessage(getString(R.string.texto_permission_write_and_read), 0);
                }
                break;
        }

    }

    // Runs the pending action; once at least two days have passed, the first loaded interstitial is shown first
    @SuppressLint("UseRequireInsteadOfGet")
    private void applyWallpaperSelection() {

        // A Handler built with no arguments binds to the looper of the calling thread. This method
        // is reached only from click listeners, so the runnable runs on the main thread, where
        // views and toasts may be touched.
        final Handler handler = new Handler();
        // The action runs 500 ms after the tap. pendingAction is read only inside run, so the code
        // in force at that moment decides what happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Home screen. When the gate is open, slots One to Four are tried in that order
                // and the first non-null one is used. Both onAdDismissedFullScreenContent and onAdFailedToShowFullScreenContent set the wallpaper, so whichever
                // of them runs, the bitmap is applied.
                if (pendingAction.equals("1")) {
                    // The gate compares against the stored time stamp. That stamp is rewritten
                    // only in onAdDismissedFullScreenContent: never on a failed show, and never when every slot is null. After those paths
                    // the gate is still open on the next tap.
                    if (StorageUtils.daysSince(PrefsManager.getInstance(requireActivity()).getHoraEntrada()) >= 2) {

                        // Slot order is One, Two, Three, Four. For example, with One null and Two
                        // loaded, Two is shown, and once it closes or fails to show, Two is set to
                        // null and slot Three starts loading.
                        InterstitialAd interstitial = AdLoader.interstitialOne;
                        if (interstitial != null) {
                            // The ad is shown with the activity, not the fragment, because the SDK
                            // needs an Activity to present the full-screen content.
                            interstitial.show(activity);
                            // Sets the callback on the same object as the local interstitial,
                            // because the static slot still refers to it at this point.
                            AdLoader.interstitialOne.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // The pattern gives zero-padded fields in the device's default
                                    // time zone and locale. This is the only kind of place where
                                    // the gate's stamp is written.
                                    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    final Date date = new Date();
                                    // Writing the stamp here closes the gate. For example, right
                                    // after this, daysSince gives 0, which is below 2, so the next
                                    // taps set the wallpaper without an ad until two days have
                                    // passed.
                                    PrefsManager.getInstance(activity).setHoraEntrada(dateFormat.format(date));

                                    // requireContext needs the fragment to still be attached when
                                    // the ad closes. If it has been detached by then, the call
                                    // throws IllegalStateException.
                                    wallpaperManager = WallpaperManager.getInstance(requireContext());

                                    try {
                                        // From API level 24 the four-argument setBitmap can target
                                        // one screen. A null crop hint uses the whole bitmap, true
                                        // allows it to be backed up, and FLAG_SYSTEM sets only the
                                        // home screen.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                        } else {
                                            // Below API level 24 there is only the single-argument
                                            // call, which sets the system wallpaper.
                                            wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                        }
                                        // The success message shows only when setBitmap returned
                                        // without an IOException. The duration 1 makes it a long
                                        // toast.
                                        showSuccessMessage(getString(R.string.wp_final), 1);
                                    } catch (IOException e) {
                                        showErrorMessage(getString(R.string.wp_final_Erro), 1);
                                    }

                                    // Clearing the slot after use keeps the same ad object from
                                    // being shown twice. Loading slot Two next moves the rotation
                                    // one step ahead.
                                    AdLoader.interstitialOne = null;
                                    AdLoader.loadInterstitialTwo(activity);
                                }

                                // Runs the same wallpaper code and the same slot rotation as the dismissal,
                                // but leaves the stored time stamp unchanged.
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError error) {
                                    // Same steps as the dismissal callback. The wallpaper is still
                                    // applied when the ad cannot be shown, so a failed ad never
                                    // blocks the user's action.
                                    wallpaperManager = WallpaperManager.getInstance(requireContext());
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                        } else {
                                            wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                        }
                                        showSuccessMessage(getString(R.string.wp_final), 1);
                                    } catch (IOException e) {
                                        showErrorMessage(getString(R.string.wp_final_Erro), 1);
                                    }
                                    AdLoader.interstitialOne = null;
                                    AdLoader.loadInterstitialTwo(activity);
                                }

                                // Left empty. Nothing happens when the ad appears, and all work
                                // waits for it to close or fail.
                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });
                        } else {
                            // Tried only when slot One is null. The slot that is used here hands
                            // the rotation on to slot Three.
                            interstitial = AdLoader.interstitialTwo;
                            if (interstitial != null) {
                                interstitial.show(activity);
                                // Same callback pair as slot One, except that it clears slot Two
                                // and loads slot Three.
                                AdLoader.interstitialTwo.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        final Date date = new Date();
                                        PrefsManager.getInstance(activity).setHoraEntrada(dateFormat.format(date));

                                        wallpaperManager = WallpaperManager.getInstance(requireContext());

                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                            } else {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                            }
                                            showSuccessMessage(getString(R.string.wp_final), 1);
                                        } catch (IOException e) {
                                            showErrorMessage(getString(R.string.wp_final_Erro), 1);
                                        }

                                        // After this runs, slots One and Two may both be null
                                        // until AdLoader finishes loading, so an early next tap
                                        // can skip to Three or Four or past all four.
                                        AdLoader.interstitialTwo = null;
                                        AdLoader.loadInterstitialThree(activity);
                                    }

                                    // Failure path for slot Two. It sets the wallpaper and
                                    // advances to slot Three just as a dismissal does, but leaves
                                    // the stamp as it was.
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError error) {
                                        wallpaperManager = WallpaperManager.getInstance(requireContext());
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                            } else {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                            }
                                            showSuccessMessage(getString(R.string.wp_final), 1);
                                        } catch (IOException e) {
                                            showErrorMessage(getString(R.string.wp_final_Erro), 1);
                                        }
                                        AdLoader.interstitialTwo = null;
                                        AdLoader.loadInterstitialThree(activity);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });
                            } else {
                                // Reached only when slots One and Two are both null.
                                interstitial = AdLoader.interstitialThree;
                                if (interstitial != null) {
                                    interstitial.show(activity);
                                    AdLoader.interstitialThree.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            final Date date = new Date();
                                            PrefsManager.getInstance(activity).setHoraEntrada(dateFormat.format(date));

                                            wallpaperManager = WallpaperManager.getInstance(requireContext());

                                            try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                                } else {
                                                    wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                                }
                                                showSuccessMessage(getString(R.string.wp_final), 1);
                                            } catch (IOException e) {
                                                showErrorMessage(getString(R.string.wp_final_Erro), 1);
                                            }

                                            // Slot Three hands on to Four, so a run of taps walks
                                            // the slots in order One, Two, Three, Four and back to
                                            // One.
                                            AdLoader.interstitialThree = null;
                                            // Loading starts now, but the ad may not be ready by
                                            // the next tap. Until it is, the slot stays null and
                                            // the chain moves past it.
                                            AdLoader.loadInterstitialFour(activity);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError error) {
                                            wallpaperManager = WallpaperManager.getInstance(requireContext());
                                            try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                                } else {
                                                    wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                                }
                                                showSuccessMessage(getString(R.string.wp_final), 1);
                                            } catch (IOException e) {
                                                showErrorMessage(getString(R.string.wp_final_Erro), 1);
                                            }
                                            AdLoader.interstitialThree = null;
                                            AdLoader.loadInterstitialFour(activity);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                        }
                                    });
                                } else {
                                    // Last slot tried. If it is null too, the wallpaper is set
                                    // with no ad at all.
                                    interstitial = AdLoader.interstitialFour;
                                    if (interstitial != null) {
                                        interstitial.show(activity);
                                        AdLoader.interstitialFour.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                final Date date = new Date();
                                                PrefsManager.getInstance(activity).setHoraEntrada(dateFormat.format(date));

                                                wallpaperManager = WallpaperManager.getInstance(requireContext());

                                                try {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                                    } else {
                                                        wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                                    }
                                                    showSuccessMessage(getString(R.string.wp_final), 1);
                                                } catch (IOException e) {
                                                    showErrorMessage(getString(R.string.wp_final_Erro), 1);
                                                }

                                                // Slot Four wraps the rotation back to One, closing
                                                // the cycle.
                                                AdLoader.interstitialFour = null;
                                                AdLoader.loadInterstitialOne(activity);
                                            }

                                            // Failure path for slot Four. It applies the home
                                            // wallpaper and starts the reload of slot One, the
                                            // same as a dismissal.
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                                wallpaperManager = WallpaperManager.getInstance(requireContext());
                                                try {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                                    } else {
                                                        wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                                    }
                                                    showSuccessMessage(getString(R.string.wp_final), 1);
                                                } catch (IOException e) {
                                                    showErrorMessage(getString(R.string.wp_final_Erro), 1);
                                                }
                                                AdLoader.interstitialFour = null;
                                                AdLoader.loadInterstitialOne(activity);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                            }
                                        });
                                    } else {
                                        // All four slots were null, so no ad is shown and the
                                        // stamp stays as it was. The gate is therefore still open
                                        // on the next tap.
                                        wallpaperManager = WallpaperManager.getInstance(requireContext());
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                            } else {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                            }
                                            showSuccessMessage(getString(R.string.wp_final), 1);
                                        } catch (IOException e) {
                                            showErrorMessage(getString(R.string.wp_final_Erro), 1);
                                        }
                                        // The slot is already null on this path, so this
                                        // assignment changes nothing. The call that follows still
                                        // starts loading slot One, so a later tap can find an ad.
                                        AdLoader.interstitialFour = null;
                                        AdLoader.loadInterstitialOne(activity);
                                    }
                                }
                            }
                        }
                    } else {

                        // Gate closed because fewer than two days have passed since the stamp. For
                        // example, with daysSince returning 1, this branch sets the home wallpaper
                        // with no ad and leaves every slot and the stamp unchanged.
                        wallpaperManager = WallpaperManager.getInstance(requireContext());
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                            } else {
                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                            }
                            showSuccessMessage(getString(R.string.wp_final), 1);
                        } catch (IOException e) {
                            showErrorMessage(getString(R.string.wp_final_Erro), 1);
                        }
                    }
                }

                // Lock-screen action. It uses the same gate, the same slot order and the same
                // rotation as the home branch. The differences are FLAG_LOCK, its own message
                // strings, and an error text that ends with the exception's text.
                if (pendingAction.equals("2")) {
                    // The gate is read afresh here. Because the codes are tested with separate
                    // ifs, exactly one branch matches a given pendingAction value.
                    if (StorageUtils.daysSince(PrefsManager.getInstance(requireActivity()).getHoraEntrada()) >= 2) {

                        // Slot One comes first. After it closes or fails, slot One is cleared and
                        // slot Two starts loading, as in the home branch.
                        InterstitialAd interstitial = AdLoader.interstitialOne;
                        if (interstitial != null) {
                            interstitial.show(activity);
                            AdLoader.interstitialOne.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    final Date date = new Date();
                                    PrefsManager.getInstance(activity).setHoraEntrada(dateFormat.format(date));

                                    wallpaperManager = WallpaperManager.getInstance(requireContext());
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // FLAG_LOCK sets only the lock screen's wallpaper and
                                            // leaves the home wallpaper as it is.
                                            wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        } else {
                                            // Below API level 24 the same single-argument call as
                                            // the home branch is used, so on those versions the
                                            // lock action changes the system wallpaper, just as
                                            // the home action does.
                                            wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                        }
                                        showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                                    } catch (IOException e) {
                                        // Unlike the home branch, the error text has the
                                        // exception's string form appended, so the user sees the
                                        // IOException's class and message.
                                        showErrorMessage(getString(R.string.wp_final_tela_bloqueio_Erro) + e, 1);
                                    }

                                    // Same rotation step as the home branch: slot One is cleared
                                    // and slot Two is loaded.
                                    AdLoader.interstitialOne = null;
                                    AdLoader.loadInterstitialTwo(activity);
                                }

                                // Failure path for slot One. It applies the lock wallpaper and
                                // advances the slots, but keeps the old stamp, so the gate stays
                                // open.
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError error) {
                                    wallpaperManager = WallpaperManager.getInstance(requireContext());
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        } else {
                                            wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                        }
                                        showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                                    } catch (IOException e) {
                                        showErrorMessage(getString(R.string.wp_final_tela_bloqueio_Erro) + e, 1);
                                    }
                                    AdLoader.interstitialOne = null;
                                    AdLoader.loadInterstitialTwo(activity);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });
                        } else {
                            // Tried only when slot One is null. After use, Two is cleared and
                            // Three is loaded.
                            interstitial = AdLoader.interstitialTwo;
                            if (interstitial != null) {
                                interstitial.show(activity);
                                AdLoader.interstitialTwo.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        final Date date = new Date();
                                        PrefsManager.getInstance(activity).setHoraEntrada(dateFormat.format(date));

                                        wallpaperManager = WallpaperManager.getInstance(requireContext());
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                            } else {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                            }
                                            showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                                        } catch (IOException e) {
                                            showErrorMessage(getString(R.string.wp_final_tela_bloqueio_Erro) + e, 1);
                                        }

                                        // Clears Two and starts Three, the same step the home
                                        // branch takes for this slot.
                                        AdLoader.interstitialTwo = null;
                                        AdLoader.loadInterstitialThree(activity);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError error) {
                                        wallpaperManager = WallpaperManager.getInstance(requireContext());
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                            } else {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                            }
                                            showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                                        } catch (IOException e) {
                                            showErrorMessage(getString(R.string.wp_final_tela_bloqueio_Erro) + e, 1);
                                        }
                                        AdLoader.interstitialTwo = null;
                                        AdLoader.loadInterstitialThree(activity);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });
                            } else {
                                // Reached only when slots One and Two are null. The lock wallpaper
                                // is applied inside whichever callback Three fires.
                                interstitial = AdLoader.interstitialThree;
                                if (interstitial != null) {
                                    interstitial.show(activity);
                                    AdLoader.interstitialThree.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            final Date date = new Date();
                                            PrefsManager.getInstance(activity).setHoraEntrada(dateFormat.format(date));

                                            wallpaperManager = WallpaperManager.getInstance(requireContext());
                                            try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                                } else {
                                                    wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                                }
                                                showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                                            } catch (IOException e) {
                                                showErrorMessage(getString(R.string.wp_final_tela_bloqueio_Erro) + e, 1);
                                            }

                                            // Clears Three and starts Four.
                                            AdLoader.interstitialThree = null;
                                            AdLoader.loadInterstitialFour(activity);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError error) {
                                            wallpaperManager = WallpaperManager.getInstance(requireContext());
                                            try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                                } else {
                                                    wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                                }
                                                showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                                            } catch (IOException e) {
                                                showErrorMessage(getString(R.string.wp_final_tela_bloqueio_Erro) + e, 1);
                                            }
                                            AdLoader.interstitialThree = null;
                                            AdLoader.loadInterstitialFour(activity);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                        }
                                    });
                                } else {
                                    // Last slot for the lock action. If it is null, the else below
                                    // sets the lock wallpaper directly.
                                    interstitial = AdLoader.interstitialFour;
                                    if (interstitial != null) {
                                        interstitial.show(activity);
                                        AdLoader.interstitialFour.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                final Date date = new Date();
                                                PrefsManager.getInstance(activity).setHoraEntrada(dateFormat.format(date));

                                                wallpaperManager = WallpaperManager.getInstance(requireContext());
                                                try {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                                    } else {
                                                        wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                                    }
                                                    showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                                                } catch (IOException e) {
                                                    showErrorMessage(getString(R.string.wp_final_tela_bloqueio_Erro) + e, 1);
                                                }

                                                // Wraps the rotation back to slot One.
                                                AdLoader.interstitialFour = null;
                                                AdLoader.loadInterstitialOne(activity);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                                wallpaperManager = WallpaperManager.getInstance(requireContext());
                                                try {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                                    } else {
                                                        wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                                    }
                                                    showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                                                } catch (IOException e) {
                                                    showErrorMessage(getString(R.string.wp_final_tela_bloqueio_Erro) + e, 1);
                                                }
                                                AdLoader.interstitialFour = null;
                                                AdLoader.loadInterstitialOne(activity);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                            }
                                        });
                                    } else {
                                        // No slot held an ad. The lock wallpaper is set directly,
                                        // slot One is reloaded, and the stamp is untouched, so the
                                        // gate stays open.
                                        wallpaperManager = WallpaperManager.getInstance(requireContext());
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                                            } else {
                                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                                            }
                                            showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                                        } catch (IOException e) {
                                            showErrorMessage(getString(R.string.wp_final_tela_bloqueio_Erro) + e, 1);
                                        }
                                        AdLoader.interstitialFour = null;
                                        AdLoader.loadInterstitialOne(activity);
                                    }
                                }
                            }
                        }
                    } else {

                        // Gate closed. The lock wallpaper is set immediately, with no slot or
                        // stamp changes.
                        wallpaperManager = WallpaperManager.getInstance(requireContext());
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap, null, true, WallpaperManager.FLAG_LOCK);
                            } else {
                                wallpaperManager.setBitmap(ImageListAdapter.currentBitmap);
                            }
                            showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                        } catch (IOException e) {
                            showErrorMessage(getString(R.string.wp_final_tela_bloqueio_Erro) + e, 1);
                        }
                    }
                }

                // Share action. It has no time gate and no ad, and it never touches the stamp or
                // the slots.
                if (pendingAction.equals("3")) {

                    // Shares the same static bitmap that the view shows and the wallpaper actions
                    // use.
                    Bitmap inImage = ImageListAdapter.currentBitmap;
                    // insertImage writes the bitmap into the device's image collection, with the
                    // texto_adicional string as its title and no description, and returns the new
                    // item's content URI as a string, which is parsed here for the share intent.
                    Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), inImage, getString(R.string.texto_adicional), null));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // FLAG_ACTIVITY_NEW_TASK lets the chooser open in its own task.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The MIME type is fixed to JPEG whatever the format of the source bitmap.
                    shareIntent.setType("image/jpeg");
                    // The text extra pairs the texto_adicional string with the linkshared string,
                    // joined by a colon and a space. Receiving apps that accept text alongside
                    // images show both.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_adicional) + ": " + getString(R.string.linkshared));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // The chooser lets the user pick the target app each time. When it closes,
                    // onResume runs again and resets the dialog and window flag.
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));

                }

                // Edit action. It has the same gate and rotation as home and lock, but each
                // callback opens the image editor instead of setting a wallpaper.
                if (pendingAction.equals("4")) {
                    // The prefs are looked up through appContext here, while the home and lock
                    // branches use requireActivity.
                    if (StorageUtils.daysSince(PrefsManager.getInstance(appContext).getHoraEntrada()) >= 2) {

                        // The first non-null slot in order One to Four is shown before the editor
                        // opens.
                        InterstitialAd interstitial = AdLoader.interstitialOne;
                        if (interstitial != null) {
                            interstitial.show(activity);
                            AdLoader.interstitialOne.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    final Date date = new Date();
                                    // Here the stamp is written through requireContext. The home
                                    // and lock branches pass activity instead.
                                    PrefsManager.getInstance(requireContext()).setHoraEntrada(dateFormat.format(date));

                                    // The editor intent carries no extras, so the editor receives
                                    // no image reference through this intent.
                                    Intent newIntent = new Intent(getActivity(), EditImageActivity2.class);
                                    // The editor is started before the slot is cleared and the
                                    // next load is requested. Both steps still run in this
                                    // callback after startActivity returns.
                                    startActivity(newIntent);
                                    AdLoader.interstitialOne = null;
                                    AdLoader.loadInterstitialTwo(activity);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError error) {
                                    // Failure path. The editor opens anyway and the rotation
                                    // advances, but the stamp is not updated, so the ad gate stays
                                    // open.
                                    Intent newIntent = new Intent(getActivity(), EditImageActivity2.class);
                                    startActivity(newIntent);
                                    AdLoader.interstitialOne = null;
                                    AdLoader.loadInterstitialTwo(activity);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });
                        } else {
                            // Tried only when slot One is null. After use, Two is cleared and
                            // Three starts loading.
                            interstitial = AdLoader.interstitialTwo;
                            if (interstitial != null) {
                                interstitial.show(activity);
                                AdLoader.interstitialTwo.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        final Date date = new Date();
                                        PrefsManager.getInstance(requireContext()).setHoraEntrada(dateFormat.format(date));

                                        Intent newIntent = new Intent(getActivity(), EditImageActivity2.class);
                                        startActivity(newIntent);
                                        // Same rotation step as in the other branches: Two is
                                        // cleared and Three is loaded.
                                        AdLoader.interstitialTwo = null;
                                        AdLoader.loadInterstitialThree(activity);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError error) {
                                        Intent newIntent = new Intent(getActivity(), EditImageActivity2.class);
                                        startActivity(newIntent);
                                        AdLoader.interstitialTwo = null;
                                        AdLoader.loadInterstitialThree(activity);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });
                            } else {
                                // Reached only when slots One and Two are null.
                                interstitial = AdLoader.interstitialThree;
                                if (interstitial != null) {
                                    interstitial.show(activity);
                                    AdLoader.interstitialThree.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            final Date date = new Date();
                                            PrefsManager.getInstance(requireContext()).setHoraEntrada(dateFormat.format(date));

                                            Intent newIntent = new Intent(getActivity(), EditImageActivity2.class);
                                            startActivity(newIntent);
                                            // Three is cleared and Four is loaded.
                                            AdLoader.interstitialThree = null;
                                            AdLoader.loadInterstitialFour(activity);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError error) {
                                            Intent newIntent = new Intent(getActivity(), EditImageActivity2.class);
                                            startActivity(newIntent);
                                            AdLoader.interstitialThree = null;
                                            AdLoader.loadInterstitialFour(activity);

                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                        }
                                    });
                                } else {
                                    // Last slot for the edit action.
                                    interstitial = AdLoader.interstitialFour;
                                    if (interstitial != null) {
                                        interstitial.show(activity);
                                        AdLoader.interstitialFour.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                final Date date = new Date();
                                                PrefsManager.getInstance(requireContext()).setHoraEntrada(dateFormat.format(date));

                                                Intent newIntent = new Intent(getActivity(), EditImageActivity2.class);
                                                startActivity(newIntent);
                                                // Wraps the rotation back to slot One.
                                                AdLoader.interstitialFour = null;
                                                AdLoader.loadInterstitialOne(activity);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                                Intent newIntent = new Intent(getActivity(), EditImageActivity2.class);
                                                startActivity(newIntent);
                                                AdLoader.interstitialFour = null;
                                                AdLoader.loadInterstitialOne(activity);

                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                            }
                                        });
                                    } else {
                                        // No ad was available. The editor opens at once and slot
                                        // One starts reloading, while the stamp stays unchanged.
                                        Intent newIntent = new Intent(getActivity(), EditImageActivity2.class);
                                        startActivity(newIntent);
                                        AdLoader.interstitialFour = null;
                                        AdLoader.loadInterstitialOne(activity);
                                    }
                                }
                            }
                        }
                    } else {

                        // Gate closed. The editor opens straight away and no slot is touched.
                        Intent newIntent = new Intent(getActivity(), EditImageActivity2.class);
                        startActivity(newIntent);
                    }
                }
            }
        }, 500);
    }


}
