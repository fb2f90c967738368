/** Stand-in for the support library's ResourcesCompat: loads fonts through the framework Resources (not the real library). */
package android.support.v4.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

public class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Typeface getFont(Context context, int id) throws Resources.NotFoundException {
        // The framework call needs API 26, but the library also loads fonts on older versions.
        return context.getResources().getFont(id);
    }
}
