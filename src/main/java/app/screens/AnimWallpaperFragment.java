/*
 * Plays the currently selected gallery video on a loop and lets the user set a wallpaper from it
 * with one button. onCreateView resets the shared static fields and saves the host activity,
 * onViewCreated wires the video view and button, and onStart loads the video at
 * ImageRepository.currentIndex. A button tap goes through checkStoragePermission, which either
 * runs setWallpaperAfterDelay or asks for the write permission, whose result comes back to
 * onRequestPermissionsResult. On each resume the screen becomes touchable again, and if
 * wallpaperChoice is "Sim" it is replaced by Img_Anim_Fragment. The static fields are shared by
 * every instance and are reset each time a view is created.
 */
package app.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import animation.AnimGridAdapter;

import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.PrefsManager;
import flamengo.papeldeparede.vikkynsnorth.R;
import flamengo.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;

import gallery.ImageRepository;

import dialogs.DialogHelper;
import helpers.WallpaperHelper;

import java.io.IOException;

/**
 * The public static fields are rewritten each time an instance creates its view, so they always
 * hold the most recently created screen's values.
 */
public class AnimWallpaperFragment extends Fragment {
    /**********
     * CONSTANTES
     **********/
    static String fragmentName = "Img_Set_Wall_Anim_Fragment";
    /**********
     * ATRIBUTOS
     **********/
    // LAYOUT
    public static String wallpaperChoice;
    /**
     * Set in onStart to the URL of the repository item being played.
     */
    public static String currentVideoPath;
    public static String selectedImage;
    private static AnimGridAdapter animAdapter;
    View rootView;
    LinearLayout toastParent;
    private ImageButton wallpaperButton;
    // FRAGMENT
    public static Activity hostActivity;
    private Dialog loadingDialog;
    // FRAGMENT - VIDEO
    private VideoView videoView;
    private String pendingText;

    /**
     * Builds an error toast from the custom layout with a fixed error background and icon, so only
     * the text and duration vary between calls.
     */
    private void showErrorToast(String message, int length) {
        // Infla o layout personalizado
        View toastLayout = getLayoutInflater().inflate(R.layout.messagem_custom, toastParent);
        LinearLayout toastContainer = toastLayout.findViewById(R.id.message_toast_container);
        TextView messageText = toastLayout.findViewById(R.id.text);
        ImageView imageEl = toastLayout.findViewById(R.id.image);
        // Define estilo fixo
        int backgroundResId = R.color.cor_fundo_message_erro;
        int iconResId = R.drawable.ic_erro;
        // Aplica cor de fundo
        toastContainer.setBackgroundDrawable(
                ContextCompat.getDrawable(hostActivity, backgroundResId)
        );
        // Aplica ícone
        imageEl.setImageDrawable(
                ContextCompat.getDrawable(hostActivity, iconResId)
        );
        // Define texto
        messageText.setText(message);
        // Cria e configura o Toast
        Toast toast = new Toast(hostActivity);
        // The zero offsets keep the toast centred vertically on the screen.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // Any value other than LENGTH_LONG gives LENGTH_SHORT.
        if (length == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.setView(toastLayout);
        toast.show();
    }
    // WALLPAPER
    private void checkStoragePermission() {
        // From API level 33 up the permission is not checked and the wallpaper step runs at once.
        // On older levels it runs only if write access is already granted.
        if (android.os.Build.VERSION.SDK_INT > 32 || ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setWallpaperAfterDelay();
        }else{
            // Request code 1 is the only code onRequestPermissionsResult acts on.
            ActivityCompat.requestPermissions(hostActivity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
    private void resetWindowFlags() {
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private void setWallpaperAfterDelay() {
        // The Handler uses the calling thread's looper. From the button click that is the main
        // thread, so the body runs there 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The "Recompensa" preference is cleared again here, after onCreateView first
                // cleared it.
                PrefsManager.getInstance(hostActivity).setRecompensa("");
                PrefsManager.getInstance(requireContext()).setBtTelaAnime("Sim");
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(hostActivity);
                // If clearing the current wallpaper throws IOException, the trace is printed and
                // the picker still opens.
                try {
                    PrefsManager.getInstance(requireContext()).setMostrar("");
                    myWallpaperManager.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Opens the picker with request code 1001 and then calls applyWallpaper straight
                // away, without waiting for a picker result.
                WallpaperHelper.openPicker(requireContext(), hostActivity, 1001);
                WallpaperHelper.applyWallpaper(requireContext());
            }
        }, 500);
    }

    /**********
     * MÉTODOS
     **********/
    // FRAGMENT //
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first test is covered by the second, so any code other than 1 returns here.
        if (requestCode == -1 || requestCode != 1) {
            return;
        }
        // An empty grantResults array, as on a cancelled request, counts as a denial. Passing 0
        // gives a short toast, since 0 is not LENGTH_LONG. A grant shows nothing and does not
        // start the wallpaper step.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showErrorToast(getString(R.string.texto_permission_write_and_read), 0);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Records this screen's fixed name as the current tag on each resume.
        MenuPrincipal.currentTag = fragmentName;
        // Undoes FLAG_NOT_TOUCHABLE so the screen takes touches again.
        resetWindowFlags();
        // wallpaperChoice is public static and set to "" in onCreateView, so this branch runs only
        // if it is changed to "Sim" after that.
        if(wallpaperChoice.equals("Sim")){
            MenuPrincipal.currentFragmentClass = Img_Anim_Fragment.class;
            try {
                // If reflection fails, the stack trace is printed and the replace below uses
                // whatever fragment MenuPrincipal.currentFragment already held.
                MenuPrincipal.currentFragment = (Fragment) MenuPrincipal.currentFragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // TRANSAÇÃO PARA O FRAGMENT ANIMADO
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
            // With a null back stack name, the back button undoes this replace and returns to this
            // screen.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Needs videoView from onViewCreated and a valid ImageRepository.currentIndex, because it
     * reads the list entry directly with no bounds check.
     */
    @Override
    public void onStart() {
        super.onStart();
        // RECEBE URL DO VIDEO ATUAL
        currentVideoPath = ImageRepository.images.get(ImageRepository.currentIndex).getUrl();
        // SETA INFORMACOES DENTRO DO VIDEO
        videoView.setVideoPath(ImageRepository.images.get(ImageRepository.currentIndex).getUrl());
        // INICIA EXIBIÇÃO DO VIDEO
        videoView.start();
        // REINICIA O VIDEO QUANDO CHEGA AO FIM DA FILA
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the video loop for as long as the view lives.
                videoView.start();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // PEGA O NODE DO VIDEO
        videoView = view.findViewById(R.id.vd_escolhido);
        // Forces the video view visible whatever the layout sets.
        videoView.setVisibility(View.VISIBLE);
        wallpaperButton = view.findViewById(R.id.botao_papel);
        // Each tap runs the permission check again, so repeated taps can queue more than one
        // delayed wallpaper run.
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             checkStoragePermission();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Runs before any other callback here and resets the static state, so values from an
        // earlier instance do not carry over.
        this.loadingDialog = DialogHelper.createLoadingDialog(requireContext());
        wallpaperChoice = "";
        // Stored in a static field and read by the toast, permission and wallpaper code, including
        // the delayed runnable.
        hostActivity = getActivity();
        pendingText = "";
        selectedImage = "";
        PrefsManager.getInstance(hostActivity).setRecompensa("");
        // Kept in a static field and rebuilt on each view creation.
        animAdapter = new AnimGridAdapter(hostActivity);
        return inflater.inflate(R.layout.img_set_wall_anim_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    // FRAGMENT //
}
