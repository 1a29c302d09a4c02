/*
 * Robolectric tests of WallpaperSetFragment, the screen that a tap on the first grid image opens.
 * They cover its home and lock wallpaper buttons, its share and edit buttons, and the gate that
 * shows an AdLoader interstitial before acting when the saved entry time is days old. Every test
 * first calls open, which starts the image server, launches MenuPrincipal and reaches the
 * fragment, and only then writes the entry time and AdLoader's static slots. Each test then clicks
 * a button and polls with Host.waitUntil, which also turns the main looper. stopServer after each
 * test relies on open having set server.
 */
package app.screens;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import adapters.ImageListAdapter;
import app.ads.AdLoader;
import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.PrefsManager;
import flamengo.papeldeparede.vikkynsnorth.R;
import flamengo.papeldeparede.vikkynsnorth.StorageUtils;
import flamengo.papeldeparede.vikkynsnorth.editarimagem.EditImageActivity2;
import imageserver.ImageServer;
import testing.Host;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSetFragmentTest {
    /**
     * Started by open and stopped after every test.
     */
    private ImageServer server;
    private MenuPrincipal activity;

    /** An interstitial that is shown but stays on screen until dismiss() (then the stand-in's show). */
    static class HeldAd extends InterstitialAd {
        /**
         * Polled by the tests to know that the click reached the ad.
         */
        boolean shown;

        @Override
        public void show(Activity activity) {
            shown = true;
        }

        /**
         * super.show posts the shown and then the dismissed callback, each to whatever callback is
         * set on this ad by the time it runs.
         */
        void dismiss(Activity activity) {
            super.show(activity);
        }
    }

    @After
    public void stopServer() {
        // server is still null if a test fails before open starts it, and this call would then
        // throw a NullPointerException.
        server.stop();
    }

    /** From the grid to the chosen image's screen; then the entry time is days old and only slot One is loaded. */
    private void open(int days, InterstitialAd slotOne) throws Exception {
        server = Host.serve(Host.IMAGES);
        activity = Host.launch();
        RecyclerView grid = activity.findViewById(R.id.recy);
        // The grid fills asynchronously, so the click waits until the adapter is set and position
        // 0 has a laid-out holder.
        Host.waitUntil(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.grid_image).performClick();
        // Returns only once the fragment in frameLayout is a WallpaperSetFragment, so the buttons
        // found later belong to that screen.
        Host.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof WallpaperSetFragment);
        // The entry time and slots are written after the fragment is up, so they replace whatever
        // was stored before and are what the buttons find.
        setEntryTime(days);
        AdLoader.interstitialOne = slotOne;
        // Clearing Two to Four means a slot that later turns non-null was loaded by the screen
        // after the click; slotOne may itself be null to leave every slot empty.
        AdLoader.interstitialTwo = AdLoader.interstitialThree = AdLoader.interstitialFour = null;
    }

    private void setEntryTime(int days) {
        // The long literal keeps the product in long; in int arithmetic 25 days (2,160,000,000 ms)
        // would already overflow. For days = 3 the time is 259,200,000 ms before now.
        long then = System.currentTimeMillis() - days * 86_400_000L;
        // Stored as text in yyyy-MM-dd HH:mm:ss form, using the JVM's default time zone.
        PrefsManager.getInstance(activity).setHoraEntrada(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(then)));
    }

    /**
     * Read back through StorageUtils.daysSince: a value of 3 that stays 3 shows the screen has not
     * acted yet, and 3 turning into 0 shows the screen rewrote the time.
     */
    private long entryDays() {
        return StorageUtils.daysSince(PrefsManager.getInstance(activity).getHoraEntrada());
    }

    /**
     * Robolectric's wallpaper shadow keeps one bitmap per flag, so null means that screen was
     * never set.
     */
    private Bitmap wallpaper(int flag) {
        return shadowOf(WallpaperManager.getInstance(activity)).getBitmap(flag);
    }

    /**
     * The toast carries its own view, so the message is read from that view's R.id.text child.
     */
    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * The start may come after background work, hence the wait; getNextStartedActivity then takes
     * it off the queue, so a later call sees the next start.
     */
    private Intent started() {
        Host.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeSetsTheSystemWallpaperAndAFreshEntryTimeTouchesNoSlot() throws Exception {
        HeldAd ad = new HeldAd();
        open(0, ad);
        activity.findViewById(R.id.botao_definir_tela).performClick();
        Host.waitUntil(() -> wallpaper(FLAG_SYSTEM) != null);
        // Runs the rest of the queued main-looper work so that the toast shown after the set
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // sameAs compares size, config and pixels with the image the grid left in
        // ImageListAdapter.currentBitmap.
        assertTrue(ImageListAdapter.currentBitmap.sameAs(wallpaper(FLAG_SYSTEM)));
        assertNull(wallpaper(FLAG_LOCK));
        assertEquals(activity.getString(R.string.wp_final), toast());
        // With an entry time 0 days old the action goes through at once: the ad is never shown,
        // slot One still holds the same object and no next slot is loaded.
        assertFalse(ad.shown);
        assertSame(ad, AdLoader.interstitialOne);
        assertNull(AdLoader.interstitialTwo);
    }

    @Test
    public void lockSetsTheLockScreenWallpaper() throws Exception {
        open(0, null);
        activity.findViewById(R.id.botao_definir_tela_bloqueio).performClick();
        Host.waitUntil(() -> wallpaper(FLAG_LOCK) != null);

        assertTrue(ImageListAdapter.currentBitmap.sameAs(wallpaper(FLAG_LOCK)));
        // The lock button leaves the home wallpaper unset.
        assertNull(wallpaper(FLAG_SYSTEM));
        assertEquals(activity.getString(R.string.wp_final_tela_bloqueio), toast());
    }

    @Test
    public void shareOffersTheImageAsAJpegStream() throws Exception {
        open(0, null);
        activity.findViewById(R.id.botao_share).performClick();
        Intent chooser = started();

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI rather than a file URI, which intents refuse from API 24 on.
        assertEquals("content", stream.getScheme());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.linkshared)));
    }

    @Test
    public void editOpensTheEditor() throws Exception {
        open(0, null);
        activity.findViewById(R.id.botao_edit).performClick();

        assertEquals(EditImageActivity2.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void anOldEntryTimeShowsTheAdFirstThenActsRenewsTheTimeAndLoadsTheNextSlot() throws Exception {
        HeldAd one = new HeldAd();
        open(3, one);
        activity.findViewById(R.id.botao_definir_tela).performClick();
        // The click stops at the ad, which has been shown but not dismissed.
        Host.waitUntil(() -> one.shown);
        // One simulated second passes on the main looper, so any delayed action would have run;
        // none has, because the wallpaper is still unset and the entry time is still 3 days.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(wallpaper(FLAG_SYSTEM));
        assertEquals(3, entryDays());

        // dismiss lets the callbacks run: the wallpaper is set, the time is renewed and slot One
        // is spent while slot Two is loaded. InterstitialAd.load answers on the main looper, which
        // waitUntil turns.
        one.dismiss(activity);
        Host.waitUntil(() -> AdLoader.interstitialTwo != null);
        assertTrue(ImageListAdapter.currentBitmap.sameAs(wallpaper(FLAG_SYSTEM)));
        assertEquals(0, entryDays());
        assertNull(AdLoader.interstitialOne);

        // The edit passes the same gate, now through slot Two: the editor opens after the ad.
        HeldAd two = new HeldAd();
        // The held ad replaces the one the screen just loaded into slot Two.
        AdLoader.interstitialTwo = two;
        // The first action renewed the entry time to 0, which would let the edit through without
        // an ad; setting it back to 3 days makes the gate show one again.
        setEntryTime(3);
        activity.findViewById(R.id.botao_edit).performClick();
        Host.waitUntil(() -> two.shown);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // No activity starts while the ad is still up.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        two.dismiss(activity);
        assertEquals(EditImageActivity2.class.getName(), started().getComponent().getClassName());
        // Slot One and then slot Two were spent, and each time the slot after it was loaded.
        Host.waitUntil(() -> AdLoader.interstitialThree != null);
        assertEquals(0, entryDays());
        assertNull(AdLoader.interstitialTwo);
    }
}
