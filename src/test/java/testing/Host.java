/*
 * Helpers shared by the Robolectric tests. serve starts the image server and sets the image.server
 * property, launch starts MenuPrincipal, and waitUntil is called between steps. The server and
 * image loading run on other threads, while the app's main-thread work runs only when
 * Robolectric's main looper is told to.
 */
package testing;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import imageserver.ImageServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests need of the host: the image server, the app's start and a way to wait. */
public final class Host {
    /**
     * Relative to the working directory, so the tests must run from the folder that holds stubs.
     */
    public static final Path IMAGES = Paths.get("stubs/imageserver/images");

    /** Serves a folder on 127.0.0.1 and points the app's server setting at it. */
    public static ImageServer serve(Path folder) throws IOException {
        // Port 0 takes a free port, which the caller reads back through getUrl.
        ImageServer server = ImageServer.start(folder, 0);
        System.setProperty("image.server", server.getUrl());
        return server;
    }

    /** Launches MenuPrincipal as the launcher does (with Picasso's provider, which the host skips). */
    public static MenuPrincipal launch() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(MenuPrincipal.class).setup().get();
    }

    /** Runs the main looper (and its clock, for Picasso's batching) until done holds, 10 s at most. */
    public static void waitUntil(BooleanSupplier done) {
        // At most 200 rounds. Each round sleeps 25 ms of real time so the server and loader
        // threads can progress, then moves the looper clock 250 ms so posted and delayed
        // main-thread work runs.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Checked once more after the last round, so a condition met during that round still
        // passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
