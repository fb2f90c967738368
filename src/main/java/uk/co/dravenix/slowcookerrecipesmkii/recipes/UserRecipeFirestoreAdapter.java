/*
 * Displays user recipes from a Firestore query in the same row layout as the built-in list,
 * receiving documents through FirebaseUI's FirestoreRecyclerAdapter. For each row it sets the name
 * and a creator line, loads the image from Firebase Storage through ImageLoader, and attaches a
 * click listener. That listener passes the Firestore document id along with the recipe. The
 * superclass is used without a type argument, so onBindViewHolder receives each model as an Object
 * and casts it to UserRecipe.
 */
package uk.co.dravenix.slowcookerrecipesmkii.recipes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import uk.co.dravenix.slowcookerrecipesmkii.R;
import uk.co.dravenix.slowcookerrecipesmkii.SlowCookerRecipes;
import uk.co.dravenix.slowcookerrecipesmkii.utilities.ImageLoader;

public class UserRecipeFirestoreAdapter extends
    FirestoreRecyclerAdapter {

    private RecipeClickListener listener;
    /**
     * Shared by every instance; each image path is resolved as a child of the storage root
     * reference.
     */
    private static final FirebaseStorage storage = FirebaseStorage.getInstance();

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object model) {
        // The constructor takes options typed for UserRecipe, so each model is expected to be one.
        UserRecipe recipe = (UserRecipe) model;
        bindRecipe((UserRecipeFirestoreAdapter.ViewHolder) holder, position, recipe);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public UserRecipeFirestoreAdapter(FirestoreRecyclerOptions<UserRecipe> options,
        RecipeClickListener listener) {
        super(options);
        this.listener = listener;
    }

    protected void bindRecipe(UserRecipeFirestoreAdapter.ViewHolder holder, int position,
        UserRecipe recipe) {
        // The id comes from the snapshot at the holder's adapter position and becomes the recipeId
        // that onUserRecipeClick receives.
        String recipeId = getSnapshots().getSnapshot(
            holder.getAdapterPosition()).getId();

        holder.title.setText(recipe.getName());
        // The clock icon is removed because the subtitle shows the creator instead of a time; for
        // example, a creator value of chef gives "Created By: chef".
        holder.mTimeImageView.setVisibility(View.GONE);
        String subTitle = String.format("Created By: %s",recipe.getCreator());
        holder.mTimeTextView.setText(subTitle);

        // The image field is treated as a path under the storage root, and the resulting reference
        // is what ImageLoader loads.
        StorageReference storageRef = storage.getReference().child(recipe.getImage());

        ImageLoader.with(SlowCookerRecipes.getContext()).load(storageRef).into(holder.bg);
        holder.mLockImageView.setVisibility(View.INVISIBLE);

        holder.bindListener(recipe, listener, recipeId);
    }


    // get the relevant view holder when creating the view

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.recipe_recycler_view, parent, false);
        ButterKnife.bind(this, itemView);
        return new UserRecipeFirestoreAdapter.ViewHolder(itemView);
    }

    // ViewHolder to reference the relevant views across recycled items
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.recipe_picture_simple_drawee_view)
        ImageView bg;
        @BindView(R.id.recipe_name_textview)
        TextView title;
        @BindView(R.id.sub_title)
        TextView mTimeTextView;
        @BindView(R.id.bottom_scrim_view)
        View mBottomScrimView;
        @BindView(R.id.time_image_view)
        ImageView mTimeImageView;
        @BindView(R.id.lock_image_button)
        ImageView mLockImageView;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * recipeId is fixed when the row is bound, while the position is read when the row is
         * tapped.
         */
        void bindListener(UserRecipe recipe, RecipeClickListener listener, String recipeId) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUserRecipeClick(getAdapterPosition(), bg, recipe, mBottomScrimView, recipeId);
                }
            });
        }
    }

}
