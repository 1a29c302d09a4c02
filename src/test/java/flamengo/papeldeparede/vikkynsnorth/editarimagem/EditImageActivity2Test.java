/*
 * Robolectric tests of EditImageActivity2, the editor that opens on the image whose address is in
 * ImageListAdapter.imageUrl. open serves the test images, points imageUrl at one of them, builds
 * the activity and waits until Picasso has put the picture into the PhotoEditorView's source. tool
 * and tapFirst then drive the tool row and its sheets. The tests cover text, emoji, sticker and
 * brush settings with undo, the save that share and set both require, the home and lock wallpapers
 * set from the popup, a gallery pick, and the question that back and close ask when edits are
 * unsaved.
 */
package flamengo.papeldeparede.vikkynsnorth.editarimagem;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import adapters.ImageListAdapter;
import flamengo.papeldeparede.vikkynsnorth.R;
import imageserver.ImageServer;
import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import testing.Host;
import tools.ToolType;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// NATIVE graphics: Picasso's resize and the saved file:// image are only drawn and decoded there
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivity2Test {
    /**
     * Started by open and stopped after each test, so every test must call open first.
     */
    private ImageServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the editor on a served image, as the grid's edit button leaves ImageListAdapter.imageUrl. */
    private EditImageActivity2 open(String image) throws IOException {
        server = Host.serve(Host.IMAGES);
        ImageListAdapter.imageUrl = server.getUrl().replace("papelparede_images.php", "images/" + image);
        // Registered by hand before the build, as Host.launch does, because the test host does not
        // start it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        EditImageActivity2 a = Robolectric.buildActivity(EditImageActivity2.class).setup().get();
        // Picasso loads the image off the main thread, so the test waits until the source has a
        // drawable.
        Host.waitUntil(() -> source(a).getDrawable() != null);
        return a;
    }

    private static ImageView source(EditImageActivity2 a) {
        // The picture layer beneath the views the tools add.
        return ((PhotoEditorView) a.findViewById(R.id.photoEditorView)).getSource();
    }

    /** Taps a tool in the tool row and waits for its sheet or dialog. */
    private static <T extends DialogFragment> T tool(EditImageActivity2 a, ToolType tool, Class<T> sheet) {
        RecyclerView row = a.findViewById(R.id.rvConstraintTools);
        Host.waitUntil(() -> row.findViewHolderForAdapterPosition(tool.ordinal()) != null);
        row.findViewHolderForAdapterPosition(tool.ordinal()).itemView.performClick();
        FragmentManager fm = a.getSupportFragmentManager();
        Host.waitUntil(() -> fm.getFragments().stream().anyMatch(f -> sheet.isInstance(f) && f.getView() != null));
        return sheet.cast(fm.getFragments().stream().filter(sheet::isInstance).findFirst().get());
    }

    private static void tapFirst(DialogFragment sheet) {
        // The sheet's grid may be bound after the sheet appears, so its first cell is awaited
        // before the click.
        RecyclerView grid = sheet.requireView().findViewById(R.id.rvGrid);
        Host.waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void openingTheEditorLoadsTheChosenImageIntoItsSource() throws Exception {
        EditImageActivity2 a = open("imagem02.png");
        // The loaded drawable is a BitmapDrawable, so its pixels can be read directly.
        Bitmap shown = ((BitmapDrawable) source(a).getDrawable()).getBitmap();
        // imagem02 is the green placeholder
        assertEquals(Color.rgb(0x2e, 0x7d, 0x32), shown.getPixel(5, 5));
    }

    @Test
    public void eachToolReachesTheEditorAndUndoRemovesTheLastAddition() throws Exception {
        EditImageActivity2 a = open("imagem01.png");
        PhotoEditorView editor = a.findViewById(R.id.photoEditorView);
        // Each addition is appended after the views already there, so the text, emoji and sticker
        // land at views, views + 1 and views + 2.
        int views = editor.getChildCount();

        TextEditorDialogFragment text = tool(a, ToolType.TEXT, TextEditorDialogFragment.class);
        ((EditText) text.requireView().findViewById(R.id.edtAddText)).setText("Mengão");
        ((ViewGroup) text.requireView().findViewById(R.id.textColorRow)).getChildAt(2).performClick();
        text.requireView().findViewById(R.id.txtAddTextDone).performClick();
        TextView added = editor.getChildAt(views).findViewById(R.id.tvPhotoEditorText);
        assertEquals("Mengão", added.getText().toString());
        assertEquals(Color.RED, added.getCurrentTextColor());

        tapFirst(tool(a, ToolType.EMOJI, EmojiToolFragment.class));
        View emoji = editor.getChildAt(views + 1);
        assertEquals(a.getResources().getStringArray(R.array.editor_emojis)[0],
                ((TextView) emoji.findViewById(R.id.tvPhotoEditorText)).getText().toString());

        tapFirst(tool(a, ToolType.STICKER, StickerToolFragment.class));
        ImageView sticker = editor.getChildAt(views + 2).findViewById(R.id.imgPhotoEditorImage);
        // The sticker is added as an image view that holds a bitmap.
        assertTrue(sticker.getDrawable() instanceof BitmapDrawable);

        BrushToolFragment brush = tool(a, ToolType.BRUSH, BrushToolFragment.class);
        ((ViewGroup) brush.requireView().findViewById(R.id.brushColorRow)).getChildAt(4).performClick();
        ((SeekBar) brush.requireView().findViewById(R.id.sbSize)).setProgress(40);
        ((SeekBar) brush.requireView().findViewById(R.id.sbOpacity)).setProgress(50);
        // Opening the brush sheet has turned drawing mode on; colour child 4 and the size progress
        // of 40 come through as Color.BLUE and 40.
        assertEquals(Boolean.TRUE, a.photoEditor.getBrushDrawableMode());
        assertEquals(Color.BLUE, a.photoEditor.getBrushColor());
        assertEquals(40f, a.photoEditor.getBrushSize(), 0f);
        // This relies on the DrawingView being the third child of PhotoEditorView.
        DrawingView drawing = (DrawingView) editor.getChildAt(2);
        // Progress 50 of 100 is scaled to the 0 to 255 range: 50 * 255 / 100 = 12750 / 100 = 127
        // after integer division.
        assertEquals(50 * 255 / 100, (int) drawing.getCurrentShapeBuilder().getShapeOpacity());

        // No stroke was drawn, so the last addition is the sticker. Undo removes it, which leaves
        // views + 2 children with the same emoji object still in its place.
        a.findViewById(R.id.imgUndo).performClick();
        assertEquals(views + 2, editor.getChildCount());
        assertSame(emoji, editor.getChildAt(views + 1));
    }

    /** Sets the wallpaper through the popup's button; gives the home and lock wallpapers after. */
    private static Bitmap[] setWallpaper(EditImageActivity2 a, int button) {
        a.findViewById(R.id.imgSet).performClick();
        a.wallpaperPopup.getContentView().findViewById(button).performClick();
        assertFalse(a.wallpaperPopup.isShowing());
        ShadowWallpaperManager wm = shadowOf(WallpaperManager.getInstance(a));
        return new Bitmap[] {wm.getBitmap(WallpaperManager.FLAG_SYSTEM), wm.getBitmap(WallpaperManager.FLAG_LOCK)};
    }

    @Test
    public void shareAndSetNeedASave_whichWritesThePngTheyUse() throws Exception {
        EditImageActivity2 a = open("imagem01.png");
        a.findViewById(R.id.imgShare).performClick();
        assertEquals(a.getString(R.string.msg_save_image_to_share), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.imgSet).performClick();
        assertEquals(a.getString(R.string.msg_save_image_to_set), ShadowToast.getTextOfLatestToast());
        // Before a save neither button acts: no chooser starts and the wallpaper popup was never
        // created.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(a.wallpaperPopup);

        // no permission given: WRITE_EXTERNAL_STORAGE is never granted at SDK 35
        a.findViewById(R.id.imgSave).performClick();
        // The save is awaited through imageUri, whose path names the written file.
        Host.waitUntil(() -> a.imageUri != null);
        File saved = new File(a.imageUri.getPath());
        // ISO-8859-1 turns each byte into the char of the same value, so the first four bytes
        // compare directly with the start of the PNG signature.
        assertEquals("\u0089PNG", new String(Files.readAllBytes(saved.toPath()), 0, 4, StandardCharsets.ISO_8859_1));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // Nothing was added, so the saved PNG has the same pixels as the loaded picture.
        assertTrue(((BitmapDrawable) source(a).getDrawable()).getBitmap().sameAs(png));

        a.findViewById(R.id.imgShare).performClick();
        // After the save, share starts the chooser, which wraps a SEND intent.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // A content URI whose last segment is the saved file's name, so the shared stream is that
        // PNG.
        assertEquals(saved.getName(), stream.getLastPathSegment());

        // the host's MediaStore.Images.Media.getBitmap hands back a blank bitmap, so only the flags are checked
        Bitmap[] home = setWallpaper(a, R.id.bt_tela);
        assertTrue(home[0] != null && home[1] == null);
        // from API 33 on, storage is not asked for; a late grant of it leaves the lock screen as it was
        assertNull(shadowOf(a).getLastRequestedPermission());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER};
        // Request code 1 with all three permissions granted, delivered as if the answer came late.
        a.onRequestPermissionsResult(1, storage, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertNull(shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_LOCK));
        Bitmap[] lock = setWallpaper(a, R.id.bt_telaBloqueio);
        // Same object: setting the lock screen did not write the home wallpaper again.
        assertSame(home[0], lock[0]);
        assertTrue(lock[1] != null);
        Bitmap[] both = setWallpaper(a, R.id.bt_tela_e_bloqueio);
        // Both flags get one bitmap, and it is a new one compared with the earlier lock bitmap.
        assertSame(both[0], both[1]);
        assertTrue(both[1] != lock[1]);
    }

    /** A finger's tap on a view, as the touch screen delivers it. */
    private static void tap(View view) {
        // Goes through dispatchTouchEvent, so a touch listener on the view sees the gesture, which
        // performClick would skip. The down and up come 50 ms apart at point (5, 5), and the idle
        // runs whatever the click posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGalleryPickAddsThePictureAndTheGalleryButtonStillOpensTheChooser() throws Exception {
        EditImageActivity2 a = open("imagem01.png");
        PhotoEditorView editor = a.findViewById(R.id.photoEditorView);
        int views = editor.getChildCount();
        View gallery = a.findViewById(R.id.imgGallery);
        // Two rounds: each pick adds one view (views + 1, then views + 2), and the second round
        // shows the button still opens a chooser after a result has come back.
        for (int pick = 0; pick < 2; pick++) {
            tap(gallery);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // A file URI of one of the served test pictures.
            Uri picture = Uri.fromFile(Host.IMAGES.resolve("imagem03.png").toAbsolutePath().toFile());
            // Delivers RESULT_OK with that URI as if the chooser had returned it.
            shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
            assertEquals(views + pick + 1, editor.getChildCount());
        }
    }

    @Test
    public void backAsksBeforeLeavingOnlyWithUnsavedEdits() throws Exception {
        EditImageActivity2 a = open("imagem01.png");
        // With no edits, back finishes the activity at once.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // A second editor, built without waiting for its picture, so the emoji below is its only
        // edit.
        EditImageActivity2 edited = Robolectric.buildActivity(EditImageActivity2.class).setup().get();
        // Calling the selection handler directly leaves an unsaved edit without opening the emoji
        // sheet.
        edited.onEmojiSelected("⚽");
        // Close asks the same question as back when there are unsaved edits.
        edited.findViewById(R.id.imgClose).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.msg_save_image), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button dismisses the question and keeps the editor open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil(() -> !ask.isShowing());
        assertFalse(edited.isFinishing());
        edited.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.waitUntil(edited::isFinishing);
    }
}
