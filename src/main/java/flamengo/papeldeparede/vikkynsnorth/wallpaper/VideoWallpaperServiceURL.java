/*
 * Runs a live-wallpaper service that plays a video through a renderer, and records in shared state
 * whether the animated wallpaper was set. When the stored choice from getBtTelaAnime is "Sim",
 * onCreateEngine checks whether this service is the active live wallpaper. If it is and
 * StorageUtils.daysSince reports 2 or more, the first loaded interstitial out of four slots is
 * shown, and its callbacks later write the success state. Otherwise that state is written at once.
 * The returned VideoWallpaperEngine reads the stored URL into the static videoUrl, builds a
 * renderer from it, and passes surface, visibility and destroy events to that renderer. Static
 * fields on this class, AnimWallpaperFragment, MenuPrincipal and AdLoader carry the result to the
 * rest of the app.
 */
package flamengo.papeldeparede.vikkynsnorth.wallpaper;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.ads.AdLoader;

import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.R;
import flamengo.papeldeparede.vikkynsnorth.PrefsManager;
import flamengo.papeldeparede.vikkynsnorth.StorageUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.screens.AnimWallpaperFragment;

import renderer.WallpaperRenderer;

import factory.RendererFactory;

@SuppressLint("Registered")
public class VideoWallpaperServiceURL extends WallpaperService {
    /**
     * Shared status text that other classes can read. It is set to a success text, to an error
     * text, or cleared to "". onDestroy only writes the discard text while it is still "".
     */
    public static String statusMessage = "";
    /**
     * Passed as the root argument to inflate in both toast helpers.
     */
    LinearLayout toastLayout;

    /**
     * Shows a custom error toast centred vertically. A duration of LENGTH_LONG gives a long toast;
     * any other value, including 0, gives LENGTH_SHORT.
     */
    private void showErrorToast(String message, int duration) {
        LayoutInflater inflate = LayoutInflater.from(getApplicationContext());
        // Each call inflates a fresh copy of the custom toast layout, so two toasts shown close
        // together do not share views.
        View layout = inflate.inflate(R.layout.messagem_custom, toastLayout);

        LinearLayout toastContainer = layout.findViewById(R.id.message_toast_container);
        TextView txt = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);

        // The error look is a background colour resource with an error icon. The success helper
        // uses the same layout with the ok colour and icon.
        toastContainer.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.color.cor_fundo_message_erro));
        image.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_erro));

        txt.setText(message);

        // A Toast built with new and given a custom view through setView, rather than
        // Toast.makeText, so the inflated layout is what appears.
        Toast toast = new Toast(getApplicationContext());

        // Centred vertically with zero x and y offsets.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if(duration == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same steps as showErrorToast, but with the ok background and icon. Every caller in this
     * class passes 1, which equals Toast.LENGTH_LONG, so these toasts are always long.
     */
    private void showSuccessToast(String message, int duration) {
        LayoutInflater inflate = LayoutInflater.from(getApplicationContext());
        View layout = inflate.inflate(R.layout.messagem_custom, toastLayout);

        LinearLayout toastContainer = layout.findViewById(R.id.message_toast_container);
        TextView txt = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);

        toastContainer.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.color.cor_fundo_message_ok));
        image.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_ok));

        txt.setText(message);

        Toast toast = new Toast(getApplicationContext());

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if(duration == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        toast.show();
    }

    /**
     * Starts as "" and is filled only by VideoWallpaperEngine.onCreate when a stored value exists.
     * Being static, it keeps the last URL across engine instances within one process.
     */
    private static String videoUrl = "";

    /**
     * Package-private read access, used by the engine when it builds the renderer.
     */
    static String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Builds a video engine only while the animated-wallpaper choice is stored as "Sim". Before
     * returning, it records the outcome in shared flags and preferences, and may show an
     * interstitial first.
     */
    @Override
    @SuppressLint("LongLogTag")
    public Engine onCreateEngine() {
        // This is an exact, case-sensitive match. Any other stored value, including an empty one,
        // falls through to the plain engine at the end.
        if(PrefsManager.getInstance(getApplicationContext()).getBtTelaAnime().equals("Sim")) {
            // The system WallpaperManager is used only to learn which live wallpaper is currently
            // set.
            WallpaperManager wpMgr = (WallpaperManager)
                    getSystemService(Context.WALLPAPER_SERVICE);

            // getWallpaperInfo returns null when the current wallpaper is not a live wallpaper.
            // The null check below sends that case to the final else.
            WallpaperInfo info = wpMgr.getWallpaperInfo();

            // Matches only when the active live wallpaper's component is this exact service class,
            // for example not while another wallpaper is still the active one.
            if (info != null && info.getComponent().equals(new ComponentName(this, getClass()))) {
                // A result of 2 or more takes the ad path. For example, a result of 1 skips ads
                // and goes to the success branch further down.
                long daysAgo = StorageUtils.daysSince(PrefsManager.getInstance(getApplicationContext()).getHoraEntrada());
                if (daysAgo >= 2) {
                    // When an interstitial is shown, the wallpaper state is saved once it is dismissed or fails to show
                    if (AdLoader.interstitialOne != null) {
                        // The slots are tried in order one, two, three, four, and only the first
                        // non-null one is shown on this call.
                        AdLoader.interstitialOne.show(AnimWallpaperFragment.hostActivity);
                        AdLoader.interstitialOne.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // The pattern gives a 24-hour timestamp in the default locale and
                                // time zone. This is the form stored through setHoraEntrada.
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date dateobj = new Date();
                                String dataConvertida = df.format(dateobj);

                                // The entry time is reset only after an ad was shown and
                                // dismissed. On a failed show the old time stays, so the next
                                // engine creation can try an ad again.
                                PrefsManager.getInstance(getApplicationContext()).setHoraEntrada(dataConvertida);

                                // These writes are the shared success state. The same set of
                                // writes appears in every success branch of this method.
                                statusMessage = "Papel de Parede Animado foi definido com sucesso.";
                                AnimWallpaperFragment.selectedImage = "SIM";
                                PrefsManager.getInstance(getApplicationContext()).setVoltar("S");
                                PrefsManager.getInstance(getApplicationContext()).setBtTelaAnime("Sim");
                                PrefsManager.getInstance(getApplicationContext()).setRecompensa("S");
                                // 1 equals Toast.LENGTH_LONG, so this success toast is long.
                                showSuccessToast(getString(R.string.wp_final_anim), 1);
                                AnimWallpaperFragment.wallpaperChoice = "Sim";
                                MenuPrincipal.mensagemMenu = "";

                                // The used ad is dropped before a new load is requested, so this
                                // slot stays null until the new ad arrives and a later call falls
                                // through to the next non-null slot.
                                AdLoader.interstitialOne = null;
                                AdLoader.loadInterstitialOne(AnimWallpaperFragment.hostActivity);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show writes the same success state as a dismissal but
                                // leaves the stored entry time unchanged.
                                statusMessage = "Papel de Parede Animado foi definido com sucesso.";
                                AnimWallpaperFragment.selectedImage = "SIM";
                                PrefsManager.getInstance(getApplicationContext()).setVoltar("S");
                                PrefsManager.getInstance(getApplicationContext()).setBtTelaAnime("Sim");
                                PrefsManager.getInstance(getApplicationContext()).setRecompensa("S");
                                showSuccessToast(getString(R.string.wp_final_anim), 1);
                                AnimWallpaperFragment.wallpaperChoice = "Sim";
                                MenuPrincipal.mensagemMenu = "";

                                AdLoader.interstitialOne = null;
                                AdLoader.loadInterstitialOne(AnimWallpaperFragment.hostActivity);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    } else if (AdLoader.interstitialTwo != null) {
                        // Reached only when slot one is empty. It follows the same dismiss/fail
                        // handling, but clears and reloads slot two.
                        AdLoader.interstitialTwo.show(AnimWallpaperFragment.hostActivity);
                        AdLoader.interstitialTwo.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date dateobj = new Date();
                                String dataConvertida = df.format(dateobj);

                                PrefsManager.getInstance(getApplicationContext()).setHoraEntrada(dataConvertida);

                                statusMessage = "Papel de Parede Animado foi definido com sucesso.";
                                AnimWallpaperFragment.selectedImage = "SIM";
                                PrefsManager.getInstance(getApplicationContext()).setVoltar("S");
                                PrefsManager.getInstance(getApplicationContext()).setBtTelaAnime("Sim");
                                PrefsManager.getInstance(getApplicationContext()).setRecompensa("S");
                                showSuccessToast(getString(R.string.wp_final_anim), 1);
                                AnimWallpaperFragment.wallpaperChoice = "Sim";
                                MenuPrincipal.mensagemMenu = "";

                                // Clears and reloads slot two only, leaving the other slots as
                                // they are.
                                AdLoader.interstitialTwo = null;
                                AdLoader.loadInterstitialTwo(AnimWallpaperFragment.hostActivity);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                statusMessage = "Papel de Parede Animado foi definido com sucesso.";
                                AnimWallpaperFragment.selectedImage = "SIM";
                                PrefsManager.getInstance(getApplicationContext()).setVoltar("S");
                                PrefsManager.getInstance(getApplicationContext()).setBtTelaAnime("Sim");
                                PrefsManager.getInstance(getApplicationContext()).setRecompensa("S");
                                showSuccessToast(getString(R.string.wp_final_anim), 1);
                                AnimWallpaperFragment.wallpaperChoice = "Sim";
                                MenuPrincipal.mensagemMenu = "";

                                AdLoader.interstitialTwo = null;
                                AdLoader.loadInterstitialTwo(AnimWallpaperFragment.hostActivity);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    } else if (AdLoader.interstitialThree != null) {
                        // Reached only when slots one and two are empty. It uses the same handling
                        // for slot three.
                        AdLoader.interstitialThree.show(AnimWallpaperFragment.hostActivity);
                        AdLoader.interstitialThree.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date dateobj = new Date();
                                String dataConvertida = df.format(dateobj);

                                PrefsManager.getInstance(getApplicationContext()).setHoraEntrada(dataConvertida);

                                statusMessage = "Papel de Parede Animado foi definido com sucesso.";
                                AnimWallpaperFragment.selectedImage = "SIM";
                                PrefsManager.getInstance(getApplicationContext()).setVoltar("S");
                                PrefsManager.getInstance(getApplicationContext()).setBtTelaAnime("Sim");
                                PrefsManager.getInstance(getApplicationContext()).setRecompensa("S");
                                showSuccessToast(getString(R.string.wp_final_anim), 1);
                                AnimWallpaperFragment.wallpaperChoice = "Sim";
                                MenuPrincipal.mensagemMenu = "";

                                // Clears and reloads slot three only.
                                AdLoader.interstitialThree = null;
                                AdLoader.loadInterstitialThree(AnimWallpaperFragment.hostActivity);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                statusMessage = "Papel de Parede Animado foi definido com sucesso.";
                                AnimWallpaperFragment.selectedImage = "SIM";
                                PrefsManager.getInstance(getApplicationContext()).setVoltar("S");
                                PrefsManager.getInstance(getApplicationContext()).setBtTelaAnime("Sim");
                                PrefsManager.getInstance(getApplicationContext()).setRecompensa("S");
                                showSuccessToast(getString(R.string.wp_final_anim), 1);
                                AnimWallpaperFragment.wallpaperChoice = "Sim";
                                MenuPrincipal.mensagemMenu = "";

                                AdLoader.interstitialThree = null;
                                AdLoader.loadInterstitialThree(AnimWallpaperFragment.hostActivity);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    } else if (AdLoader.interstitialFour != null) {
                        // Last ad slot, tried only when the first three are empty.
                        AdLoader.interstitialFour.show(AnimWallpaperFragment.hostActivity);
                        AdLoader.interstitialFour.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date dateobj = new Date();
                                String dataConvertida = df.format(dateobj);

                                PrefsManager.getInstance(getApplicationContext()).setHoraEntrada(dataConvertida);

                                statusMessage = "Papel de Parede Animado foi definido com sucesso.";
                                AnimWallpaperFragment.selectedImage = "SIM";
                                PrefsManager.getInstance(getApplicationContext()).setVoltar("S");
                                PrefsManager.getInstance(getApplicationContext()).setBtTelaAnime("Sim");
                                PrefsManager.getInstance(getApplicationContext()).setRecompensa("S");
                                showSuccessToast(getString(R.string.wp_final_anim), 1);
                                AnimWallpaperFragment.wallpaperChoice = "Sim";
                                MenuPrincipal.mensagemMenu = "";

                                // Clears and reloads slot four only.
                                AdLoader.interstitialFour = null;
                                AdLoader.loadInterstitialFour(AnimWallpaperFragment.hostActivity);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                statusMessage = "Papel de Parede Animado foi definido com sucesso.";
                                AnimWallpaperFragment.selectedImage = "SIM";
                                PrefsManager.getInstance(getApplicationContext()).setVoltar("S");
                                PrefsManager.getInstance(getApplicationContext()).setBtTelaAnime("Sim");
                                PrefsManager.getInstance(getApplicationContext()).setRecompensa("S");
                                showSuccessToast(getString(R.string.wp_final_anim), 1);
                                AnimWallpaperFragment.wallpaperChoice = "Sim";
                                MenuPrincipal.mensagemMenu = "";

                                AdLoader.interstitialFour = null;
                                AdLoader.loadInterstitialFour(AnimWallpaperFragment.hostActivity);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    } else {
                        // No interstitial is loaded, so the success state is written immediately
                        // instead of waiting for an ad callback.
                        statusMessage = "Papel de Parede Animado foi definido com sucesso.";
                        AnimWallpaperFragment.selectedImage = "SIM";
                        PrefsManager.getInstance(getApplicationContext()).setVoltar("S");
                        PrefsManager.getInstance(getApplicationContext()).setBtTelaAnime("Sim");
                        PrefsManager.getInstance(getApplicationContext()).setRecompensa("S");
                        showSuccessToast(getString(R.string.wp_final_anim), 1);

                        AnimWallpaperFragment.wallpaperChoice = "Sim";
                        MenuPrincipal.mensagemMenu = "";
                    }
                } else {
                    // The day count is below 2, so no ad is tried and success is recorded right
                    // away.
                    statusMessage = "Papel de Parede Animado foi definido com sucesso.";
                    AnimWallpaperFragment.selectedImage = "SIM";
                    PrefsManager.getInstance(getApplicationContext()).setVoltar("S");
                    PrefsManager.getInstance(getApplicationContext()).setBtTelaAnime("Sim");
                    PrefsManager.getInstance(getApplicationContext()).setRecompensa("S");
                    showSuccessToast(getString(R.string.wp_final_anim), 1);

                    AnimWallpaperFragment.wallpaperChoice = "Sim";
                    MenuPrincipal.mensagemMenu = "";
                }
            } else {
                // This service is not the active wallpaper, so the status is cleared instead of
                // set to success. If this engine is later destroyed with statusMessage still "",
                // onDestroy replaces it with the discard text.
                AnimWallpaperFragment.selectedImage = "";
                statusMessage = "";

                AnimWallpaperFragment.wallpaperChoice = "Sim";
                MenuPrincipal.mensagemMenu = "";
            }

            // Returned from every branch above without waiting for the ad callbacks. Those
            // callbacks run later, after this method has returned.
            return new VideoWallpaperEngine();
        }
        // This is reached whenever the stored choice is not "Sim": a plain engine that plays
        // nothing, since the system cannot attach a null one.
        return new Engine();
    }

    /**
     * An inner class so it can use the service's getApplication, getApplicationContext,
     * showErrorToast and the static videoUrl.
     */
    private class VideoWallpaperEngine extends Engine {
        /**
         * Stays null when RendererFactory returns null, which is why every engine callback checks
         * it before use.
         */
        WallpaperRenderer renderer;

        @Override
        @SuppressLint("LongLogTag")
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // The engine plays the stored choice, which a new process (after a restart) still has.
            if (!PrefsManager.getInstance(getApplication()).getMostrar().isEmpty()) {
                // Overwrites the static URL only with a non-empty stored value. If nothing is
                // stored, any URL already held in this process is kept.
                VideoWallpaperServiceURL.videoUrl = PrefsManager.getInstance(getApplication()).getMostrar();
            }

            // The stored URL is rewritten only when one is already saved. An empty stored value
            // stays empty here.
            if (!PrefsManager.getInstance(getApplicationContext()).getMostrar().isEmpty()) {
                PrefsManager.getInstance(getApplicationContext()).setMostrar(getVideoUrl());
            }

            // Built from whatever getVideoUrl holds at this point. That is "" only if nothing is
            // stored and no earlier value was set in this process.
            renderer = RendererFactory.createRenderer(getApplicationContext(), getVideoUrl());

            if (renderer != null) {
                // getControleOpen is set to "Sim" before playback starts, and only when a renderer
                // exists.
                PrefsManager.getInstance(getApplicationContext()).setControleOpen("Sim");
                // Playback is attached to the surface holder this engine was created with.
                renderer.start(surfaceHolder);
            } else {
                // When no renderer could be built, the error text is published and shown as a long
                // toast (1 equals LENGTH_LONG). The engine then stays up and draws nothing.
                statusMessage = "Algo deu errado.\nTente novamente!!!";
                AnimWallpaperFragment.wallpaperChoice = "Sim";
                MenuPrincipal.mensagemMenu = "";
                showErrorToast(statusMessage, 1);
            }
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onDestroy() {
            super.onDestroy();

            if (renderer != null) {
                // The renderer is released after super.onDestroy, and only if one was created.
                renderer.release();
            }

            // A success or error text set earlier is kept. Only an empty status, such as the ""
            // written when this service was not the active wallpaper, becomes the discard text.
            if (statusMessage.equals("")) {
                statusMessage = "Papel de Parede Animado foi descartadado.";
                AnimWallpaperFragment.wallpaperChoice = "Sim";
                MenuPrincipal.mensagemMenu = "";
            }
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            if (renderer != null) {
                // New surface format and size are passed on so the renderer can adapt to them.
                // With no renderer, only the base engine sees the change.
                renderer.onSurfaceChanged(holder, format, width, height);
            }
        }

        @Override
        @SuppressLint("LongLogTag")
        public void onVisibilityChanged(boolean visible) {
            if (renderer != null) {
                // Show and hide events are sent only to the renderer. The base Engine
                // implementation is not called here.
                renderer.onVisibilityChanged(visible);
            }
        }

    }


}
