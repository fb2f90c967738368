/*
 * Assigns the six view fields of a UserRecipeFirestoreAdapter.ViewHolder from an inflated row, and
 * clears them again on unbind.
 */
package uk.co.dravenix.slowcookerrecipesmkii.recipes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.dravenix.slowcookerrecipesmkii.R;

public class UserRecipeFirestoreAdapter$ViewHolder_ViewBinding implements Unbinder {

    private UserRecipeFirestoreAdapter.ViewHolder target;

    /**
     * Every lookup is required: ButterKnife's Utils throws IllegalStateException naming the field
     * if the row lacks that id. The row therefore has to be recipe_recycler_view or another layout
     * with the same ids.
     */
    public UserRecipeFirestoreAdapter$ViewHolder_ViewBinding(
        UserRecipeFirestoreAdapter.ViewHolder target, View source) {
        this.target = target;

        target.bg = Utils.findRequiredViewAsType(source, R.id.recipe_picture_simple_drawee_view,
            "field 'bg'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.recipe_name_textview, "field 'title'",
            TextView.class);
        target.mBottomScrimView = Utils.findRequiredView(source, R.id.bottom_scrim_view,
            "field 'mBottomScrimView'");
        target.mTimeTextView = Utils.findRequiredViewAsType(source, R.id.sub_title,
            "field 'mTimeTextView'", TextView.class);
        target.mTimeImageView = Utils.findRequiredViewAsType(source, R.id.time_image_view,
            "field 'mTimeImageView'", ImageView.class);
        target.mLockImageView = Utils.findRequiredViewAsType(source, R.id.lock_image_button,
            "field 'mLockImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserRecipeFirestoreAdapter.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.bg = null;
        target.title = null;
        target.mBottomScrimView = null;
        target.mTimeTextView = null;
        target.mTimeImageView = null;
        target.mLockImageView = null;
    }
}
