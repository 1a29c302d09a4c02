/*
 * Robolectric tests for screens opened from MenuPrincipal's options menu: the more-apps grid, the
 * privacy text and the licences text. Each test first lets the start grid load from a local image
 * server, then clicks a menu item and waits for the start grid to leave the view tree. Store links
 * are checked by registering fake handlers for the http and market schemes and reading the intent
 * that the tap started.
 */
package app.screens;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.R;
import imageserver.ImageServer;
import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's more-apps, privacy policy and licences screens (J10-J12). */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private ImageServer server;
    private MenuPrincipal activity;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app and lets the start grid load. */
    private void launch() throws Exception {
        // The start screen needs a server for its grid to load.
        server = Host.serve(Host.IMAGES);
        activity = Host.launch();
        RecyclerView start = activity.findViewById(R.id.recy);
        Host.waitUntil(() -> start.getAdapter() != null);
    }

    private void open(int menuItem) throws Exception {
        launch();
        shadowOf(activity).clickMenuItem(menuItem);
        // The start grid disappearing shows that the menu screen has replaced it.
        Host.waitUntil(() -> activity.findViewById(R.id.recy) == null);
    }

    /** Handles ACTION_VIEW for that scheme, as a store app or a browser would. */
    private void handle(String scheme) {
        // A made-up component named after the scheme, e.g. market/market.Main.
        ComponentName handler = new ComponentName(scheme, scheme + ".Main");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit startActivity only resolves activities whose filter carries CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(handler, filter);
    }

    private String tap(RecyclerView grid, int position) {
        // Scrolling first makes sure the holder for a far position is laid out.
        grid.scrollToPosition(position);
        Host.waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns the data URI of the intent that the tap started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void tapNOpensTheStorePageOfLinkappNMinus1OrItsWebPageWithoutAStore() throws Exception {
        open(R.id.menu_mais_apps);
        RecyclerView grid = activity.findViewById(R.id.recycler_apps);
        // 17 apps, matching the string resources linkapp00 to linkapp16.
        assertEquals(17, grid.getAdapter().getItemCount());
        // Makes startActivity throw when no activity resolves the intent, as it would on a device.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With only http handled, the market intent fails and the app falls back to the web page;
        // tap 5 gives linkapp05.
        handle("http");
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getString(R.string.linkapp05),
                tap(grid, 5));
        handle("market");
        // With a store present, every position n opens the store page of linkapp with n as two
        // digits, e.g. 7 gives linkapp07.
        for (int n = 0; n < 17; n++) {
            int link = activity.getResources().getIdentifier(String.format("linkapp%02d", n), "string", activity.getPackageName());
            assertEquals("market://details?id=" + activity.getString(link), tap(grid, n));
        }
    }

    @Test
    public void offlineTheMoreAppsAlertShowsAndItsOkClosesTheApp() throws Exception {
        launch();
        // No active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_mais_apps);
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_conexao_int),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No adapter: the grid is never filled while offline.
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_apps)).getAdapter());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(activity::isFinishing);
    }

    @Test
    public void privacyTextsCarryTappableLinks() throws Exception {
        open(R.id.menu_privacidade);
        // Each text must carry exactly one https link and a LinkMovementMethod, without which taps
        // on the link do nothing.
        for (int id : new int[] {R.id.tvclick01, R.id.tvclick02}) {
            TextView text = activity.findViewById(id);
            URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
            assertEquals(1, links.length);
            assertTrue(links[0].getURL().startsWith("https://"));
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        }
    }

    @Test
    public void licencesScreenShowsItsText() throws Exception {
        open(R.id.menu_licencas);
        TextView text = activity.findViewById(R.id.tv_licencas);
        // isShown also requires every parent to be visible.
        assertTrue(text.isShown());
        assertEquals(activity.getString(R.string.licencas_texto), text.getText().toString());
    }
}
