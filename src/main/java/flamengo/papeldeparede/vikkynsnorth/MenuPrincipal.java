/*
 * Sets the content layout, stores the first entry time once, starts loading the first interstitial
 * and shows ImageGridFragment on a fresh start. Every screen change, from the menu or from other
 * classes, goes through the static openScreen. It builds the fragment by reflection and records it
 * in static fields that other code can read. Screens opened from the menu go on the back stack,
 * but the first grid does not, so Back from the grid leaves the activity.
 */
package flamengo.papeldeparede.vikkynsnorth;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.ads.AdLoader;
import app.screens.ImageGridFragment;
import app.screens.LicensesFragment;
import app.screens.MoreAppsFragment;
import app.screens.PrivacyPolicyFragment;
import flamengo.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;

/**
 * The launcher activity. frameLayout holds the current screen, the wallpapers grid first; the
 * action bar's menu opens the other screens.
 */
public class MenuPrincipal extends AppCompatActivity {
    public static String currentFragmentTag = "";
    public static String currentTag = "";
    public static String currentScreen = "";
    public static String mensagemMenu = "";
    public static Class currentFragmentClass;
    public static Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_principal);
        // The entry time starts the two-day count of the ad gate; it is renewed only after an ad.
        if (PrefsManager.getInstance(this).getHoraEntrada().isEmpty()) {
            // The stamp uses the pattern that StorageUtils.daysSince parses, in the default time
            // zone.
            PrefsManager.getInstance(this).setHoraEntrada(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        // Runs on every create, including recreation after rotation.
        AdLoader.loadInterstitialOne(this);
        // After recreation the fragment manager restores the shown screen, so adding the grid
        // again would stack a second one.
        if (savedInstanceState == null) {
            openScreen(this, ImageGridFragment.class, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_imagens) {
            openScreen(this, ImageGridFragment.class, true);
        } else if (id == R.id.menu_animados) {
            openScreen(this, Img_Anim_Fragment.class, true);
        } else if (id == R.id.menu_mais_apps) {
            openScreen(this, MoreAppsFragment.class, true);
        } else if (id == R.id.menu_privacidade) {
            openScreen(this, PrivacyPolicyFragment.class, true);
        } else if (id == R.id.menu_licencas) {
            openScreen(this, LicensesFragment.class, true);
        } else {
            // Unknown items go to the superclass and its answer is returned; handled items return
            // true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Opens a screen in frameLayout: records its class and instance, replaces, optionally on the back stack. */
    public static void openScreen(FragmentActivity activity, Class screen, boolean backStack) {
        currentFragmentClass = screen;
        try {
            // newInstance needs a public no-argument constructor, so every screen class passed
            // here must have one.
            currentFragment = (Fragment) currentFragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Set before replace, so the animations apply to this transaction's enter and exit.
        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.frameLayout, currentFragment);
        if (backStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
