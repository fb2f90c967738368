/** Stand-in for the support library's AppCompatActivity: a framework Activity with support-named action bar calls (not the real library). */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar frameworkBar = getActionBar();
        // This gives a new wrapper on every call, but AppCompat keeps one ActionBar.
        return frameworkBar == null ? null : new ActionBar(frameworkBar);
    }

    public void setSupportActionBar(android.support.v7.widget.Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void supportFinishAfterTransition() {
        finishAfterTransition();
    }
}
