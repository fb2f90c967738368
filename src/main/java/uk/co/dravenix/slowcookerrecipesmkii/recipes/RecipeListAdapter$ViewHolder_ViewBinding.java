/*
 * Assigns the six view fields of a RecipeListAdapter.ViewHolder from an inflated row, and clears
 * them again on unbind.
 */
package uk.co.dravenix.slowcookerrecipesmkii.recipes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.dravenix.slowcookerrecipesmkii.R;

public class RecipeListAdapter$ViewHolder_ViewBinding implements Unbinder {

    private RecipeListAdapter.ViewHolder target;

    /**
     * Each lookup goes through ButterKnife's Utils, which throws IllegalStateException naming the
     * field if the id is missing from the row. The row layout must therefore contain all six ids.
     */
    public RecipeListAdapter$ViewHolder_ViewBinding(RecipeListAdapter.ViewHolder target,
        View source) {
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
        RecipeListAdapter.ViewHolder target = this.target;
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
