/*
 * Shows the app name and the installed version name on the about screen, taking the version from
 * the package manager and leaving it empty if that lookup fails.
 */
package uk.co.dravenix.base.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import uk.co.dravenix.base.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Starts empty so that the version text is still formatted when the package lookup throws.
        String version = "";
        try
        {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The failure is reported to Crashlytics, and the screen carries on with the empty
            // version.
            Crashlytics.logException(e);
        }
        ((TextView) findViewById(R.id.about_name_text_view)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version_text_view)).setText(getString(R.string.about_version, version));
    }
}
