/*
 * Runs the app once against a local image server and reports what appears. It serves the image
 * folder on a free port, sets the image.server property and launches MenuPrincipal, then waits for
 * the grid or a dialog. Finally it prints the title, the visible texts, the number of grid items
 * and the texts of any showing dialog, and writes a PNG of the screen.
 */
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.R;
import imageserver.ImageServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: serves stubs/imageserver/images on 127.0.0.1, points the app at it,
 * launches MenuPrincipal in Robolectric and prints what the screen shows (target/screen.png too).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The images system property picks another folder, and port 0 takes a free port.
        ImageServer server = ImageServer.start(Paths.get(System.getProperty("images", "stubs/imageserver/images")), 0);
        System.setProperty("image.server", server.getUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        MenuPrincipal activity = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recy);
        // Up to 100 rounds of 100 ms, which stop early once the adapter is set or any dialog has
        // appeared.
        for (int i = 0; i < 100 && (grid.getAdapter() == null) && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Then 20 more rounds of 50 ms, each moving the looper clock 250 ms, so images that arrive
        // after the grid appears can be drawn.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== Screen: " + activity.getSupportActionBar().getTitle());
        printTexts(screen);
        // Prints 0 when the adapter was never set.
        System.out.println("== Grid items: " + (grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // createBitmap throws when either size is 0, so this relies on the decor view being laid
        // out by now.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target must already exist under the working directory, or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture of the screen: target/screen.png");
        server.stop();
    }

    /**
     * Depth-first: a view that is not VISIBLE is skipped together with all its children, and every
     * visible TextView with text, buttons included, prints on its own line indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
