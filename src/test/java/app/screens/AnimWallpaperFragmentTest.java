/*
 * Robolectric tests for the animated wallpaper flow, from the menu down to the wallpaper engine.
 * One helper launches MenuPrincipal against a local image server, opens the animated list, taps a
 * clip and presses the set button. Another stands in for the system: it makes
 * VideoWallpaperServiceURL the wallpaper, registers the clip with ShadowMediaPlayer and creates
 * the engine. The tests then read the engine's player through reflection and check PrefsManager
 * values, the service's static statusMessage and the toast. Every run relies on the clips being
 * named animado01 to animado03 under raw.
 */
package app.screens;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.PrefsManager;
import flamengo.papeldeparede.vikkynsnorth.R;
import flamengo.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;
import flamengo.papeldeparede.vikkynsnorth.wallpaper.VideoWallpaperServiceURL;
import imageserver.ImageServer;
import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
public class AnimWallpaperFragmentTest {
    /**
     * Must match the prefix Img_Anim_Fragment builds from the package name, or the data source
     * comparisons fail.
     */
    private static final String RAW = "android.resource://flamengo.papeldeparede.vikkynsnorth/raw/";
    private final PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
    private ImageServer server;
    private ActivityController<MenuPrincipal> app;

    @After
    public void stopServer() {
        // Only tests that go through the menu start a server, so the others leave it null.
        if (server != null) {
            server.stop();
        }
    }

    /** Launches the app, opens the animated list from the menu, taps item n and then botao_papel. */
    private MenuPrincipal chooseVideoAndTapTheButton(int n) throws IOException {
        // The start screen loads its grid from this server before the menu can be used.
        server = Host.serve(Host.IMAGES);
        // Picasso.get() takes its context from this provider, which Robolectric does not start by
        // itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        app = Robolectric.buildActivity(MenuPrincipal.class).setup();
        MenuPrincipal activity = app.get();
        RecyclerView grid = activity.findViewById(R.id.recy);
        // Waits for the start grid first, so the menu action runs on a settled start screen.
        Host.waitUntil(() -> grid.getAdapter() != null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_animados));
        Host.waitUntil(() -> activity.findViewById(R.id.recycler_anim) != null);
        RecyclerView list = activity.findViewById(R.id.recycler_anim);
        Host.waitUntil(() -> list.findViewHolderForAdapterPosition(n) != null);
        // Three entries, one per clip in videos_animados.
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        Host.waitUntil(() -> screen(activity) instanceof AnimWallpaperFragment);
        VideoView video = activity.findViewById(R.id.vd_escolhido);
        // Item n plays clip n+1, e.g. n = 1 gives animado02.
        assertEquals(RAW + "animado0" + (n + 1), shadowOf(video).getVideoPath());
        // Both values are blanked so that the later assertions prove the button wrote them.
        prefs.setMostrar("");
        prefs.setBtTelaAnime("");
        activity.findViewById(R.id.botao_papel).performClick();
        // Lets posted and delayed main-thread work from the click run before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private static Object screen(MenuPrincipal activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Reads a private field by name, e.g. the engine's renderer and then its mediaPlayer. Only
     * fields declared on the object's own class are found, not inherited ones, and renaming those
     * fields breaks these tests.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aTapPlaysThatVideoAndTheButtonStoresItAndOpensTheLiveWallpaperPicker() throws Exception {
        // Item 1 is the second clip, so the stored path ends in animado02.
        MenuPrincipal activity = chooseVideoAndTapTheButton(1);

        assertEquals(RAW + "animado02", prefs.getMostrar());
        assertEquals("Sim", prefs.getBtTelaAnime());
        // The picker must be started for a result, not with a plain start, to show up here.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperServiceURL.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /**
     * The host's part: the picker makes the service the wallpaper and the player knows the clip;
     * then the system creates the service's engine on the wallpaper surface.
     */
    private static WallpaperService.Engine engineOfTheSetWallpaper(String clip) {
        Application host = RuntimeEnvironment.getApplication();
        // setWallpaperComponent requires this permission.
        shadowOf(host).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(host).setWallpaperComponent(new ComponentName(host, VideoWallpaperServiceURL.class));
        // Registers the clip with a 3000 ms duration and no preparation delay, so the shadow
        // player can prepare it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RAW + clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperServiceURL.class).onCreateEngine();
        // On a device the system would call onCreate; here the test does it with the engine's own
        // holder.
        engine.onCreate(engine.getSurfaceHolder());
        // Runs the queued preparation callback so the player reaches STARTED.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    @Test
    public void theEngineOfTheSetWallpaperPlaysTheVideoAndTheAppReturnsToTheList() throws Exception {
        MenuPrincipal activity = chooseVideoAndTapTheButton(2);
        // Pausing mirrors the app going behind the system picker.
        app.pause();
        // Cleared so the assertion below shows that the engine set it.
        VideoWallpaperServiceURL.statusMessage = "";
        WallpaperService.Engine engine = engineOfTheSetWallpaper("animado03");

        MediaPlayer player = (MediaPlayer) field(field(engine, "renderer"), "mediaPlayer");
        assertEquals(DataSource.toDataSource(RAW + "animado03"), shadowOf(player).getDataSource());
        assertEquals(STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertEquals("Papel de Parede Animado foi definido com sucesso.", VideoWallpaperServiceURL.statusMessage);
        assertEquals(activity.getString(R.string.wp_final_anim),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // Visibility changes reach the player through the renderer: hidden pauses it, shown starts
        // it again.
        engine.onVisibilityChanged(false);
        assertEquals(PAUSED, shadowOf(player).getState());
        engine.onVisibilityChanged(true);
        assertEquals(STARTED, shadowOf(player).getState());

        app.resume();
        // Coming back from the picker, the app shows the animated list again.
        Host.waitUntil(() -> screen(activity) instanceof Img_Anim_Fragment);
        engine.onDestroy();
        // Destroying the engine releases the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void inANewProcessTheEngineOfTheSetWallpaperPlaysTheStoredChoice() throws Exception {
        // What choosing the 2nd clip and setting it stored; no screen of the app has run.
        prefs.setBtTelaAnime("Sim");
        prefs.setMostrar(RAW + "animado02");
        // With no path in memory, the engine can only use the stored Mostrar value.
        AnimWallpaperFragment.currentVideoPath = null;
        WallpaperService.Engine engine = engineOfTheSetWallpaper("animado02");

        MediaPlayer player = (MediaPlayer) field(field(engine, "renderer"), "mediaPlayer");
        assertEquals(DataSource.toDataSource(RAW + "animado02"), shadowOf(player).getDataSource());
        assertEquals(STARTED, shadowOf(player).getState());
        // The stored choice survives the engine's start unchanged.
        assertEquals(RAW + "animado02", prefs.getMostrar());
    }

    @Test
    public void otherChoicesGiveAnEngineThatPlaysNothingAndAPreviewOrAClipWithoutPlayerIsNotReportedAsSet() throws Exception {
        VideoWallpaperServiceURL service = Robolectric.setupService(VideoWallpaperServiceURL.class);
        prefs.setBtTelaAnime("Não");
        // With BtTelaAnime not Sim, the service returns the base Engine, which plays nothing.
        WallpaperService.Engine plain = service.onCreateEngine();
        assertEquals(WallpaperService.Engine.class, plain.getClass());

        // Not the current wallpaper: the picker's preview, discarded.
        prefs.setBtTelaAnime("Sim");
        // Preset to the value a set wallpaper reports, so the overwrite on destroy is visible.
        VideoWallpaperServiceURL.statusMessage = "Papel de Parede Animado foi definido com sucesso.";
        service.onCreateEngine().onDestroy();
        assertEquals("Papel de Parede Animado foi descartadado.", VideoWallpaperServiceURL.statusMessage);

        // A clip the player refuses: the error is kept when the engine ends.
        prefs.setMostrar(RAW + "animado01");
        // Makes setDataSource throw for this clip, so the engine cannot load it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RAW + "animado01"), new IOException());
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onDestroy();
        assertEquals("Algo deu errado.\nTente novamente!!!", VideoWallpaperServiceURL.statusMessage);
    }
}
