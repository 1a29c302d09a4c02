/*
 * Runs an image editor screen: a picture is shown in a PhotoEditorView, and the user can draw,
 * erase, or add text, emoji, stickers and camera or gallery images to it, then save, share or set
 * it as wallpaper. Tools picked from a horizontal list or from bottom sheets all call back into
 * this activity, which forwards them to one PhotoEditor. Saving writes a PNG to external storage
 * and stores its file URI in imageUri; share and set-wallpaper refuse to run until that field is
 * set. The wallpaper popup stores the chosen screen in wallpaperTarget, which applyWallpaper reads
 * and then resets. onCreate must bind the views and build photoEditor before the undo, redo, save
 * and tool callbacks run, because they all call into the editor.
 */
package flamengo.papeldeparede.vikkynsnorth.editarimagem;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import adapters.ImageListAdapter;
import base.BaseActivity;
import tools.ToolType;
import tools.ToolsAdapter;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.ViewType;

import flamengo.papeldeparede.vikkynsnorth.PrefsManager;
import flamengo.papeldeparede.vikkynsnorth.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * This activity is passed as the listener to the editor, the tools adapter, the three tool sheets
 * and each toolbar image, so all of their events arrive at the methods below.
 */
public class EditImageActivity2 extends BaseActivity implements View.OnTouchListener,OnPhotoEditorListener, View.OnClickListener, BrushToolFragment.BrushListener,
        EmojiToolFragment.EmojiListener,
        StickerToolFragment.StickerListener, ToolsAdapter.ToolsListener{
    private static final String TAG = "EditImageActivity2";
    private Typeface typeface;
    private PhotoEditorView photoEditorView;
    PhotoEditor photoEditor;
    private RecyclerView toolsRecycler;
    private TextView currentToolText;
    private BrushToolFragment brushToolFragment;
    private EmojiToolFragment emojiToolFragment;
    private StickerToolFragment stickerToolFragment;
    /**
     * Built with this activity as its listener, so a tap on a tool in the list arrives at
     * onToolSelected.
     */
    private ToolsAdapter toolsAdapter = new ToolsAdapter(this);
    /**
     * Read only by onBackPressed: while it is true, back resets the tool label and does not leave
     * the screen.
     */
    private boolean toolActive;
    private ConstraintLayout rootLayout;
    private ConstraintSet constraintSet = new ConstraintSet();
    /**
     * Request codes that onActivityResult checks to tell a camera result from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 52;
    private static final int PICK_REQUEST = 53;
    /**
     * Static, and filled from a string resource in onCreate, so it stays null until the first
     * onCreate runs.
     */
    public static String eraserLabel;
    private ImageView galleryImage;
    Uri imageUri;
    Matrix imageMatrix = new Matrix();//current imageMatrix
    Matrix savedMatrix = new Matrix();//saved imageMatrix
    /**
     * 0 means no gesture, 1 means a one-finger drag, 2 means a two-finger pinch zoom.
     */
    int touchMode = 0;//touch mode
    PointF startPoint = new PointF();  //press the touch start
    PointF midPoint = new PointF();
    /**
     * Finger distance taken when the second finger touched down; ACTION_MOVE divides by it to get
     * the zoom factor.
     */
    float oldDistance = 1f;
    private Button screenButton,lockScreenButton,bothScreensButton;
    /**
     * "1" is the home screen, "2" the lock screen, "3" both, and "" no choice. onCreate sets it to
     * "" because applyWallpaper calls equals on it.
     */
    private String wallpaperTarget;
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * The toolbar view that was clicked, stored by onClick so that the wallpaper popup can be
     * shown over its window.
     */
    View anchorView;
    PopupWindow wallpaperPopup;

    private ProgressBar progressBar;
    private String statusMessage;
    LinearLayout messageContainer;

    private Uri getShareUri(Uri uri) {

        return FileProvider.getUriForFile(this,
                "flamengo.papeldeparede.vikkynsnorth.editarimagem.fileprovider",
                new File(uri.getPath()));
    }

    /**
     * Holds the last gallery pick after scaleBitmap has shrunk it to at most 300 px on its longer
     * side.
     */
    public Bitmap selectedBitmap;

    private boolean adShown = false;

    /**
     * Converts the container width from pixels to dp for an adaptive banner. Example: a container
     * 1080 px wide at density 2.75 gives 392 dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // A width of 0 means the container has not been laid out yet, so the full screen width is
        // used.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Shows the launching intent's data only when its MIME type starts with "image/" and it has a
     * data URI; any other intent leaves the view unchanged.
     */
    private void loadImageFromIntent(ImageView imageView) {
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getType();
            if (type != null && type.startsWith("image/")) {
                // This local variable hides the field of the same name, so an image opened this
                // way does not count as saved for share or wallpaper.
                Uri imageUri = intent.getData();
                if (imageUri != null) {
                    /**
                     * Set image URI to the source image view
                     */
                    imageView.setImageURI(imageUri);
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space, so the views around it do not shift.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run after setContentView. The eight toolbar images all go to onClick, which tells them
     * apart by view id.
     */
    private void bindViews() {
        photoEditorView = findViewById(R.id.photoEditorView);
        currentToolText = findViewById(R.id.txtCurrentTool);
        toolsRecycler = findViewById(R.id.rvConstraintTools);
        rootLayout = findViewById(R.id.rootViewConstraintLayout);
        ImageView imgUndo;
        ImageView imgRedo;
        ImageView imgCamera;
        ImageView imgSave;
        ImageView imgClose;
        ImageView imgShare;
        ImageView imgSet;

        imgUndo = findViewById(R.id.imgUndo);
        imgUndo.setOnClickListener(this);

        imgRedo = findViewById(R.id.imgRedo);
        imgRedo.setOnClickListener(this);

        imgCamera = findViewById(R.id.imgCamera);
        imgCamera.setOnClickListener(this);

        imgSave = findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);

        imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);

        imgShare = findViewById(R.id.imgShare);
        imgShare.setOnClickListener(this);

        imgSet = findViewById(R.id.imgSet);
        imgSet.setOnClickListener(this);

        galleryImage = findViewById(R.id.imgGallery);
        galleryImage.setOnClickListener(this);

    }

    /**
     * Clears the container and puts in a new AdView, so the view that onCreate added is replaced
     * each time this runs.
     */
    private void loadBannerAd(){
        //Banner ad.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.id_bandeira02));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Sized after the view is added and only from the posted runnable, so the container width
        // read here is its laid-out value.
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Averages the first two pointers. Fingers at (100,200) and (300,400) give the midpoint
     * (200,300), the fixed point of the pinch scale.
     */
    private void computeMidPoint(PointF midpoint, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midpoint.set(x / 2, y / 2);
    }

    //Permissão para salvar no armazenamento externo e para definir papel de parede ================================================================
    private void requestStoragePermission() {
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    String.valueOf(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.SET_WALLPAPER}))) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.SET_WALLPAPER},
                        1);

                // This runs as soon as the request is sent, without waiting for the user's answer,
                // so the answer itself applies nothing.
                applyWallpaper();
            }
        }

    //Chamar para salvar a imagem na sdcard ====================================================================================================
    @SuppressLint("MissingPermission")
    @SuppressWarnings({"MissingPermission"})
    private void saveImage() {
        // The progress bar is shown for 1 s, and the save starts at the same 1 s mark on a
        // separate handler. Up to API 32, without WRITE_EXTERNAL_STORAGE the save is skipped with
        // no message; from API 33 that permission is never granted, so it is not checked there.
        statusMessage = "";
        // Both one-second runnables go to the main looper: one hides the bar, the other starts the
        // save.
        showProgress();
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hideProgress();
            }
        }, 1000);
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT > 32 || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showLoading(getString(R.string.saving));
                    // Each save gets a new file, named by the current time in milliseconds plus
                    // ".png", at the external storage root.
                    File file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + ""
                         + System.currentTimeMillis() + ".png");
                    try {
                        // An IOException from creating the file goes to the catch block, which
                        // hides the loading state and shows the exception text.
                        file.createNewFile();
                        // Both flags are handed to the editor's save. The transparency flag keeps
                        // alpha in the PNG that is written.
                        SaveSettings saveSettings = new SaveSettings.Builder()
                                .setClearViewsEnabled(true)
                                .setTransparencyEnabled(true)
                                .build();
                        photoEditor.saveAsFile(file.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                hideLoading();
                                showMessage( getString(R.string.imagefailed));
                            }

                            @Override
                            public void onSuccess(@NonNull String imagePath) {
                                hideLoading();
                                showMessage( getString(R.string.imagesaved));
                                // From here on imageUri points at the saved file and the editor
                                // shows that file as its source, which lets share and
                                // set-wallpaper proceed.
                                imageUri = Uri.fromFile(new File(imagePath));
                                photoEditorView.getSource().setImageURI(imageUri);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        hideLoading();
                        showMessage(e.getMessage() );
                    }
                }
            }
        }, 1000);
    }

    //Chamar para definir papel de parede ======================================================================================================
    private void applyWallpaper() {
        // If the URI cannot be read, bitmap stays null and the target's error message is shown.
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only from the popup's buttons, directly or through requestStoragePermission, so
        // wallpaperPopup is set by the time the dismiss below runs.
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        try {
            if (bitmap == null) {
                throw new IOException("unreadable: " + imageUri);
            }
            // The setBitmap overload that takes flags exists from API 24, so older devices always
            // set the plain wallpaper, whatever target was chosen.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if(wallpaperTarget.equals("1")) {
                    // A null crop rectangle uses the whole bitmap, and true allows the wallpaper
                    // to be backed up.
                    myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                    showSuccessMessage(getString(R.string.wp_final), 1);
                } else
                    if(wallpaperTarget.equals("2")) {
                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                        showSuccessMessage(getString(R.string.wp_final_tela_bloqueio), 1);
                    } else
                        if(wallpaperTarget.equals("3")) {
                            myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                            showSuccessMessage(getString(R.string.wp_final_tela_e_tela_bloqueio), 1);
                        } else{
                            // Reached when the target is none of "1" to "3", for example "": the
                            // plain wallpaper is set and no message is shown.
                            myWallpaperManager.setBitmap(bitmap);
                        }
            }else{
                myWallpaperManager.setBitmap(bitmap);
            }

            // Clearing the target here and in the catch block means the next popup choice always
            // starts from "".
            wallpaperTarget = "";
        } catch (IOException e) {
            // The error message follows the same mapping as the success messages; any other target
            // value, including "", gets wp_erro.
            int errorString = R.string.wp_final_Erro;
            if( wallpaperTarget.equals("1") ) {
                errorString=R.string.wp_final_Erro;
            } else
                if( wallpaperTarget.equals("2") ) {
                    errorString=R.string.wp_final_tela_bloqueio_Erro;
                } else
                    if( wallpaperTarget.equals("3") ) {
                        errorString = R.string.wp_final_tela_e_tela_bloqueio_Erro;
                    } else{
                        errorString = R.string.wp_erro;
                    }

            showErrorMessage(getString( errorString ), 1);
            wallpaperTarget = "";
        }
        // The image path stored in PrefsManager is cleared 10 ms later on the main looper, after
        // success or failure alike.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PrefsManager.getInstance(getApplicationContext()).setImagePath("");
            }
        }, 10);

        // The popup closes after every attempt, whether the wallpaper was set or not.
        wallpaperPopup.dismiss();

        // The "*" status is written after success or failure alike.
        PrefsManager.getInstance(getApplicationContext()).setWallpaperStatus("*");

    }

    /**
     * Needs a saved image: with imageUri null it only shows a message and no popup opens.
     */
    private void showWallpaperPopup(){

        if (imageUri==null) {
            showMessage(getString(R.string.msg_save_image_to_set));
            return;
        }

        // Any stale choice is cleared before a button sets a new one.
        wallpaperTarget="";

        // Initialize a new instance of LayoutInflater service
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.popup_botoes_wallpaper,null);

        // Each of the three buttons stores its target first, because applyWallpaper reads it.
        screenButton = customView.findViewById(R.id.bt_tela);
        screenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallpaperTarget="1";
                // Up to API 32, a missing write permission sends the request path instead; from
                // API 33 the wallpaper is applied at once.
                if (Build.VERSION.SDK_INT <= 32 && !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestStoragePermission();
                } else
                    applyWallpaper();
            }
        });


        // Initialize lock Screen button
        lockScreenButton = customView.findViewById(R.id.bt_telaBloqueio);
        // Same flow as the home-screen button, with target "2" for the lock screen.
        lockScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallpaperTarget="2";
                if (Build.VERSION.SDK_INT <= 32 && !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestStoragePermission();
                } else
                    applyWallpaper();
            }
        });



        // Same flow again, with target "3" so that home and lock screen are both set.
        bothScreensButton = customView.findViewById(R.id.bt_tela_e_bloqueio);
        bothScreensButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallpaperTarget="3";
                if (Build.VERSION.SDK_INT <= 32 && !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestStoragePermission();
                } else
                    applyWallpaper();
            }
        });


        // Initialize width and height
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Initialize a new instance of popup window
        wallpaperPopup = new PopupWindow(
                customView,
                width,
                height,
                true
        );

        // Centered in the window of the clicked toolbar view. The constructor's true argument
        // already made the popup focusable.
        wallpaperPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        wallpaperPopup.setFocusable(true);

        // Buttons handle their own touches, so only a touch on the popup's background reaches this
        // listener and closes the popup.
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                wallpaperPopup.dismiss();
                return true;
            }
        });
    }

    //Compartilhar imagem ======================================================================================================================
    private void shareImage(){
        // Sharing needs a saved file; before the first successful save the user only gets a
        // message.
        if (imageUri==null) {
            showMessage(getString(R.string.msg_save_image_to_share));
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The stream extra carries a content URI, not the file URI itself.
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(imageUri));
        startActivity(Intent.createChooser(intent,getString(R.string.msg_share_image)));
    }

    /**
     * A fragment that is already added is skipped, since showing it a second time would make
     * FragmentManager throw.
     */
    private void showBottomSheet(BottomSheetDialogFragment fragment) {
        if (fragment!=null && !fragment.isAdded())
            fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Save starts saveImage and keeps the screen open, cancel only closes the dialog, and discard
     * finishes the activity without saving.
     */
    private void confirmDiscard() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_save_image));
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveImage();
            }
        });
        builder.setNegativeButton(getString(R.string.cancela), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.msg_discard), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        // Create the AlertDialog object and show it
        builder.create().show();

    }

    /**
     * The distance between the first two pointers: fingers at (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * A show_message_tipo of Toast.LENGTH_LONG selects it; any other value selects LENGTH_SHORT.
     * The custom layout sets the look, so the toast is built by hand instead of with makeText.
     */
    private void showErrorMessage( String msg, int show_message_tipo ) {

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.messagem_custom,messageContainer );

        LinearLayout messageFinal =  layout.findViewById(R.id.message_toast_container);
        TextView text = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);

        messageFinal.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.cor_fundo_message_erro));
        image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_erro));
        text.setText(msg);
        int show_message_tipo_final=0;
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        if(show_message_tipo == Toast.LENGTH_LONG){
            show_message_tipo_final=Toast.LENGTH_LONG;
        } else{
            show_message_tipo_final=Toast.LENGTH_SHORT;
        }

        toast.setDuration(show_message_tipo_final);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Same as showErrorMessage but with the success colour and icon. applyWallpaper passes 1,
     * which equals Toast.LENGTH_LONG, so these toasts show for the long duration.
     */
    private void showSuccessMessage( String msg, int show_message_tipo ) {

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.messagem_custom,messageContainer );

        LinearLayout messageFinal =  layout.findViewById(R.id.message_toast_container);
        TextView text = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);

        messageFinal.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.cor_fundo_message_ok));
        image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_ok));
        text.setText(msg);
        int show_message_tipo_final=0;
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        if(show_message_tipo == Toast.LENGTH_LONG){
            show_message_tipo_final=Toast.LENGTH_LONG;
        } else{
            show_message_tipo_final=Toast.LENGTH_SHORT;
        }

        toast.setDuration(show_message_tipo_final);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Adds the emoji to the editor as a new item.
     */
    @Override
    public void onEmojiSelected(String emoji) {
        photoEditor.addEmoji(emoji);
        currentToolText.setText(R.string.label_emoji);
    }

    /**
     * These editor callbacks, for the start, stop, add and removal of views, are required by the
     * listener interface but take no action here.
     */
    @Override
    public void onStartViewChangeListener(ViewType viewType) { }

    /**
     * Passes the size from the brush sheet straight to the editor.
     */
    @Override
    public void onBrushSizeChanged(int brushSize) {
        photoEditor.setBrushSize(brushSize);
        currentToolText.setText(R.string.label_brush);
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) { }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) { }

    /**
     * Any ToolType not handled by a case below falls through the switch and does nothing.
     */
    @Override
    public void onToolSelected(ToolType toolType) {
        switch (toolType) {
            // Brush mode starts and the brush sheet opens only when the one-second progress delay
            // ends.
            case BRUSH:
                statusMessage = "";
                showProgress();
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        hideProgress();
                        photoEditor.setBrushDrawingMode(true);
                        currentToolText.setText(R.string.label_brush);
                        showBottomSheet(brushToolFragment);
                    }
                }, 1000);
                break;
            // The text is added only when the dialog reports done, in the colour it returns.
            case TEXT:
                TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(EditImageActivity2.this);
                textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.OnTextEditorListener() {
                    @Override
                    public void onDone(String inputText, int colorCode) {
                        TextStyleBuilder styleBuilder = new TextStyleBuilder();
                        styleBuilder.withTextColor(colorCode);
                        photoEditor.addText(inputText, styleBuilder);
                        currentToolText.setText(R.string.label_text);
                    }
                });
                break;
            // Switches the editor's brush to erasing, with no sheet or delay.
            case ERASER:
                photoEditor.brushEraser();
                currentToolText.setText(R.string.label_eraser_mode);
                break;
            // Like the brush case, the emoji sheet opens only after the one-second progress bar.
            case EMOJI:
                statusMessage = "";
                showProgress();
                android.os.Handler handler1 = new android.os.Handler();
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        hideProgress();
                        showBottomSheet(emojiToolFragment);
                    }
                }, 1000);
                break;
            // The sticker sheet opens at once, with no progress delay.
            case STICKER:
                showBottomSheet(stickerToolFragment);
                break;
        }
    }

    /**
     * Passes the sheet's opacity to the editor and shows the brush label.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        photoEditor.setOpacity(opacity);
        currentToolText.setText(R.string.label_brush);
    }

    /**
     * Keeps the aspect ratio and makes the longer side biggestDimension. 1200x800 at 300 gives
     * aspect 1.5, so 300x200; 800x1200 gives 200x300; a square takes the else branch and gives
     * 300x300.
     */
    public Bitmap scaleBitmap(Bitmap bm, int biggestDimension) {
        float aspect = (float)bm.getWidth() / bm.getHeight();

        int newWidth = biggestDimension;
        int newHeight = biggestDimension;

        if(aspect>1){
            newHeight = (int)(biggestDimension/aspect);
        }
        else
            newWidth = (int)(biggestDimension*aspect);

        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) { }

    @Override
    public void onTouchSourceImage(MotionEvent event) { }

    /**
     * Saves only when saveImages is true; the selected string is not used.
     */
    @Override
    public void onConfirmResult(boolean saveImages, String selected) {
        if (saveImages)
            saveImage();
    }

    /**
     * Results other than RESULT_OK, such as a cancelled camera or picker, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode== Activity.RESULT_OK) {

            if (requestCode==CAMERA_REQUEST) {
                // With no output URI in the capture intent, the camera returns only a small
                // thumbnail bitmap in the "data" extra, which is scaled and added as an overlay.
                Bitmap mPhoto = (Bitmap) data.getExtras().get("data");
                Bitmap bitx = scaleBitmap(mPhoto, 300);
                photoEditor.addImage(bitx); // <-- set it into the editor
            }
            else if (requestCode==PICK_REQUEST) {
                try {
                    Uri uri = data.getData();
                    // The stream is decoded and closed, and the bitmap is then scaled to at most
                    // 300 px before being added as an overlay image.
                    InputStream picked = getContentResolver().openInputStream(uri);
                    selectedBitmap = BitmapFactory.decodeStream(picked);
                    picked.close();
                    selectedBitmap = scaleBitmap(selectedBitmap, 300);

                    photoEditor.addImage(selectedBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    showMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * With unsaved edits in the editor's cache, back asks what to do; with no edits, it finishes
     * straight away.
     */
    @Override public void onBackPressed() {
        if (toolActive)
            currentToolText.setText(R.string.app_name);
        else if (!photoEditor.isCacheEmpty())
            confirmDiscard();
        else if (getFragmentManager() != null){
            finish();
        }
    }

    /**
     * Close goes through onBackPressed, so it gets the same unsaved-changes check as the back
     * button.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imgUndo:
                photoEditor.undo();
                break;

            case R.id.imgRedo:
                photoEditor.redo();
                break;

            case R.id.imgSave:
                saveImage();
                break;

            case R.id.imgCamera:
                // No output URI is supplied, so onActivityResult reads the thumbnail from the
                // result's extras.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_REQUEST);
                break;

            case R.id.imgGallery:
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.selectimage)), PICK_REQUEST);
                break;

            case R.id.imgClose:
                onBackPressed();
                break;

            case R.id.imgShare:
                shareImage();
                break;

            case R.id.imgSet:
                // The popup uses this view's window to position itself, so it must be stored
                // before showWallpaperPopup runs.
                anchorView = v;
                showWallpaperPopup();
                break;
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize runs before setContentView and before any view lookup.
        initialize();
        //Force portrait orientation
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_edit_image2);
        wallpaperTarget="";

        adContainer = findViewById(R.id.ad_view_container);

        /**
         * Mobile Ad
         */


        adContainer = findViewById(R.id.ad_view_container);

        // This AdView is removed and replaced when the posted loadBannerAd runs.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.id_bandeira02));
        adContainer.addView(adView);

        // Posting delays the ad load until after layout, so createAdSize can read the container's
        // real width.
        adContainer.post(new Runnable(){
            @Override
            public void run(){
                loadBannerAd();
            }
        });

        progressBar=findViewById(R.id.progressBar);

        bindViews();
        // Needs bindViews to have run, because photoEditorView is assigned there.
        loadImageFromIntent(photoEditorView.getSource());
        int mLargeWidth = 200;
        int mLargeHeight = 339;


        // Runs after the intent image is set on the same view, so Picasso's image, once it loads
        // at 200x339, takes its place.
        Picasso.get().load(ImageListAdapter.imageUrl).resize(mLargeWidth,mLargeHeight).into(photoEditorView.getSource());
        typeface = Typeface.createFromAsset(getAssets(), "beyond_wonderland.ttf");
        brushToolFragment = new BrushToolFragment();
        emojiToolFragment = new EmojiToolFragment();
        stickerToolFragment = new StickerToolFragment();
        stickerToolFragment.setListener(this);
        emojiToolFragment.setListener(this);
        brushToolFragment.setListener(this);
        LinearLayoutManager llmTools = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        toolsRecycler.setLayoutManager(llmTools);
        eraserLabel = getString(R.string.label_eraser);
        toolsRecycler.setAdapter(toolsAdapter);
        // Built last, so any editor call made before this line would find photoEditor null. With
        // pinch text scaling on, two-finger gestures resize added text.
        photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build(); // build photo editor sdk
        // Sends the editor's view and text-edit events to this activity.
        photoEditor.setOnPhotoEditorListener(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 needs nothing here: requestStoragePermission has already applied the
        // wallpaper to the chosen screen(s).
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every event ends by setting the matrix on the view and returning true, so the view consumes
     * all touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ImageView view = (ImageView) v;
        //make the image scalable as a matrix
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Saves the current matrix so that each move is computed from the gesture's start and
            // errors do not add up.
            case MotionEvent.ACTION_DOWN: //first finger down only
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG" ); //write to LogCat
                touchMode = 1;
                break;
            case MotionEvent.ACTION_UP: //first finger lifted
            case MotionEvent.ACTION_POINTER_UP: //second finger lifted
                touchMode = 0;
                Log.d(TAG, "mode=NONE" );
                break;
            // A spacing of 5 px or less is ignored, which keeps a tiny start distance from giving
            // a huge zoom factor later.
            case MotionEvent.ACTION_POINTER_DOWN: //first and second finger down
                oldDistance = spacing(event);
                Log.d(TAG, "oldDist=" + oldDistance);
                if (oldDistance > 5f) {
                    savedMatrix.set(imageMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                    Log.d(TAG, "mode=ZOOM" );
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) { //movement of first finger
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y); //create the transformation in the imageMatrix of points
                } else if (touchMode == 2) { //pinch zooming
                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    if (newDist > 5f) {
                        imageMatrix.set(savedMatrix);
                        // From 100 px apart to 150 px apart gives a scale of 1.5 around the saved
                        // midpoint; back down to 50 px gives 0.5.
                        scale = newDist / oldDistance; //setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }

        view.setImageMatrix(imageMatrix);

        return true;
    }

    /**
     * Reopens the text dialog with the item's current text and colour, and on done edits that same
     * view in place.
     */
    @Override
    public void onEditTextChangeListener(final View rootView, String text, int colorCode) {
        TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(this, text, colorCode);
        textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.OnTextEditorListener() {
            @Override
            public void onDone(String inputText, int colorCode) {
                TextStyleBuilder styleBuilder = new TextStyleBuilder();
                styleBuilder.withTextColor(colorCode);
                photoEditor.editText(rootView, inputText, styleBuilder);
                currentToolText.setText(R.string.label_text);
            }
        });
    }

    /**
     * The bitmap from the sticker sheet is added as a new image item.
     */
    @Override
    public void onStickerSelected(Bitmap bitmap) {
        photoEditor.addImage(bitmap);
        currentToolText.setText(R.string.label_sticker);
    }

    /**
     * Passes the sheet's colour to the editor and shows the brush label.
     */
    @Override
    public void onBrushColorChanged(int color) {
        photoEditor.setBrushColor(color);
        currentToolText.setText(R.string.label_brush);
    }

}
