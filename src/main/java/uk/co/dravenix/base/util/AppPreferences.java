/*
 * Reads and writes three values in the app's default SharedPreferences: a premium flag, a run
 * count and a consent status, each under a fixed key. defaultPrefs() gets the preferences through
 * AdViewHelper.getContext(), while prefsFor() uses a Context the caller passes in. Writes use
 * apply(), which updates memory at once and saves to disk in the background; absent keys read as
 * false or 0.
 */
package uk.co.dravenix.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import uk.co.dravenix.base.AdViewHelper;

public class AppPreferences {
  private AppPreferences() {
  }

  /**
   * Created eagerly at class load; the class keeps no fields of its own, so every caller shares
   * this one stateless handle.
   */
  private static final AppPreferences instance = new AppPreferences();

  public static AppPreferences getInstance() {
    return instance;
  }

  private SharedPreferences defaultPrefs() {
    return PreferenceManager.getDefaultSharedPreferences(AdViewHelper.getContext());
  }

  private SharedPreferences prefsFor(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public boolean isPremium() {
    return defaultPrefs().getBoolean("pref_premium", false);
  }

  public boolean isPremiumIn(Context context) {
    return prefsFor(context).getBoolean("pref_premium", false);
  }

  public void setPremium(boolean isPremium) {
    defaultPrefs().edit().putBoolean("pref_premium", isPremium).apply();
  }

  public void setPremiumIn(Context context, boolean isPremium) {
    prefsFor(context).edit().putBoolean("pref_premium", isPremium).apply();
  }

  public void setRunCount(int count) {
    defaultPrefs().edit().putInt("pref_app_run_count", count).apply();
  }

  public void setRunCountIn(Context context, int count) {
    defaultPrefs().edit().putInt("pref_app_run_count", count).apply();
  }

  public int getRunCount(Context context) {
    return prefsFor(context).getInt("pref_app_run_count", 0);
  }

  public void setConsentStatus(Context context, final int status) {
    prefsFor(context).edit().putInt("pref_consent_status", status).apply();
  }

  public int getConsentStatus(Context context) {
    return prefsFor(context).getInt("pref_consent_status", 0);
  }
}
