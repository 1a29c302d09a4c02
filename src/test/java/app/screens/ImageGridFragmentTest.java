/*
 * Robolectric tests of the start screen's image grid against a local ImageServer. One test serves
 * a folder of exactly two images and taps the second cell, then checks the chosen URL, the decoded
 * bitmap and the WallpaperSetFragment that opens. The other two make the server answer empty or
 * not at all, and expect a single server-error dialog whose OK finishes the activity.
 */
package app.screens;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import adapters.ImageListAdapter;
import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.R;
import imageserver.ImageServer;
import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageGridFragmentTest {
    private ImageServer server;

    @After
    public void stopServer() {
        // Every test here starts a server, so it is stopped after each one.
        server.stop();
    }

    private RecyclerView grid(MenuPrincipal activity) {
        RecyclerView grid = activity.findViewById(R.id.recy);
        Host.waitUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void gridListsTheServersImagesAndATapOpensTheChosenOne() throws Exception {
        // A fresh folder holding only two copies fixes the item count at two.
        Path folder = Files.createTempDirectory("images");
        Files.copy(Host.IMAGES.resolve("imagem01.png"), folder.resolve("a.png"));
        Files.copy(Host.IMAGES.resolve("imagem02.png"), folder.resolve("b.png"));
        server = Host.serve(folder);
        MenuPrincipal activity = Host.launch();
        RecyclerView grid = grid(activity);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The static adapter kept by ImageGridFragment must report the same count as the grid.
        assertEquals(2, ImageGridFragment.gridAdapter.getItemCount());

        // Cleared so the check below proves that the tap set it.
        ImageListAdapter.imageUrl = null;
        Host.waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // The listener sits on grid_image, not on the row view, so the click targets that child.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.grid_image).performClick();
        Host.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof WallpaperSetFragment);

        assertEquals(server.getUrl().replace("papelparede_images.php", "images/b.png"), ImageListAdapter.imageUrl);
        // imagem02 is the green placeholder
        assertEquals(ImageListAdapter.currentBitmap.getPixel(5, 5), Color.rgb(0x2e, 0x7d, 0x32));
        ImageView shown = activity.findViewById(R.id.imageview);
        // WallpaperSetFragment shows the current bitmap in its imageview.
        assertTrue(shown.getDrawable() != null);
        RecyclerView strip = activity.findViewById(R.id.horizontalRecyclerView);
        // The strip lists the same two images.
        assertEquals(2, strip.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyAnswerShowsTheServerErrorWhoseOkClosesTheApp() throws Exception {
        server = Host.serve(Host.IMAGES);
        // The server answers with no content, which the app treats as a server error.
        server.emptyAnswer = true;
        MenuPrincipal activity = Host.launch();
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.erro_no_servidor),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The grid still gets an adapter, just with no items.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recy)).getAdapter().getItemCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(activity::isFinishing);
    }

    @Test
    public void anUnreachableServerShowsTheServerErrorOnceWithAnEmptyGrid() throws Exception {
        server = Host.serve(Host.IMAGES);
        // Stopped before launch, so every request fails to connect.
        server.stop();
        MenuPrincipal activity = Host.launch();
        RecyclerView grid = grid(activity);
        assertEquals(0, grid.getAdapter().getItemCount());
        // Only AlertDialogs count, so any other dialog that shows does not change the total of
        // one.
        List<AlertDialog> errors = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).map(d -> (AlertDialog) d).collect(Collectors.toList());
        assertEquals(1, errors.size());
        assertEquals(activity.getString(R.string.erro_no_servidor),
                ((TextView) errors.get(0).findViewById(android.R.id.message)).getText().toString());
        errors.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(activity::isFinishing);
    }
}
