/*
 * Wraps one private SharedPreferences file behind a single process-wide instance tied to the
 * application context. Each named accessor maps to a fixed string key. Writes go through apply, so
 * memory updates at once and disk in the background.
 */
package flamengo.papeldeparede.vikkynsnorth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, kept as strings in one SharedPreferences file. A getter gives "" for a
 * value that was never set.
 */
public class PrefsManager {
    private static PrefsManager instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private PrefsManager(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("papel_de_parede", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is compared, not the caller's context, so all activities share
        // one instance; a different application context replaces it.
        if (instance == null || instance.appContext != appContext) {
            instance = new PrefsManager(appContext);
        }
        return instance;
    }

    private String get(String key) {
        // Missing keys give "" instead of null, so callers test isEmpty.
        return prefs.getString(key, "");
    }

    private void set(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Only some keys have getters; the rest are only written here.
     */
    public String getHoraEntrada() { return get("HoraEntrada"); }
    public void setHoraEntrada(String value) { set("HoraEntrada", value); }
    public String getBtTelaAnime() { return get("BtTelaAnime"); }
    public void setBtTelaAnime(String value) { set("BtTelaAnime", value); }
    public String getMostrar() { return get("Mostrar"); }
    public void setMostrar(String value) { set("Mostrar", value); }
    public void setRecompensa(String value) { set("Recompensa", value); }
    public void setBtTela(String value) { set("BtTela", value); }
    public void setVoltar(String value) { set("Voltar", value); }
    public void setControleOpen(String value) { set("ControleOpen", value); }
    public void setImagePath(String value) { set("ImagePath", value); }
    public void setWallpaperStatus(String value) { set("WallpaperStatus", value); }
}
