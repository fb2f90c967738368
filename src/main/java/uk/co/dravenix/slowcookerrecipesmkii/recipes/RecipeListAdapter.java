/*
 * Shows built-in recipes in a RecyclerView, using one recipe_recycler_view row per Recipe, and
 * passes row taps to a RecipeClickListener. The adapter keeps the list it is given, not a copy.
 * Both setRecipes and filterByName change what it shows and then call notifyDataSetChanged.
 * Filtering reloads recipes from RecipeDatabase for the category that setRecipes last remembered,
 * so that category decides which recipes a search covers.
 */
package uk.co.dravenix.slowcookerrecipesmkii.recipes;

import static uk.co.dravenix.base.util.Logger.logDebug;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.dravenix.slowcookerrecipesmkii.R;
import uk.co.dravenix.slowcookerrecipesmkii.SlowCookerRecipes;

public class RecipeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Recipe> recipes;
    /**
     * Category used when filtering; CATEGORY_ALL until setRecipes copies RecipeDatabase's current
     * category.
     */
    private int category;
    private RecipeClickListener listener;
    private boolean showLocked;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecipe((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public RecipeListAdapter(List<Recipe> recipes, RecipeClickListener listener, boolean showLocked) {
        this.recipes = recipes;
        this.listener = listener;
        this.category = Recipe.CATEGORY_ALL;
        this.showLocked = showLocked;

    }

    /**
     * Clears and refills the current list in place, so the caller's list object changes as well;
     * search must not be null. An empty search restores the whole category. Otherwise matching is
     * a case-insensitive substring test; for example, "Beef" matches "slow beef stew".
     */
    public void filterByName(String search) {
        recipes.clear();

        if (search.isEmpty()) {
            recipes.addAll(RecipeDatabase.getInstance().getRecipes(this.category));
        } else {
            String lowerCaseSearch = search.toLowerCase();

            for (Recipe recipe : RecipeDatabase.getInstance().getRecipes(this.category)) {
                String recipeName = recipe.getName().toLowerCase();
                if (recipeName.contains(lowerCaseSearch)) {
                    logDebug("Recipe Name: " + recipe.getName());
                    recipes.add(recipe);
                }
            }
        }
        logDebug("\n");
        notifyDataSetChanged();
    }

    /**
     * Swaps the backing list and refreshes the view.
     * Later name filtering uses the category last requested from the database.
     */
    public void setRecipes(List<Recipe> recipes) {
        this.recipes = recipes;
        this.category = RecipeDatabase.getInstance().getCategory();
        notifyDataSetChanged();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.recipe_recycler_view, parent, false);
        ButterKnife.bind(this, itemView);
        return new ViewHolder(itemView);
    }

    public void bindRecipe(ViewHolder holder, int position) {
        Recipe recipe = recipes.get(position);

        holder.title.setText(recipe.getName());
        holder.mTimeTextView.setText(recipe.getTime());

        // Loads the android.resource Uri built by Recipe.setImageName; that Uri is null for a
        // recipe whose image name matched no drawable.
        Glide.with(SlowCookerRecipes.getContext())
            .load(recipe.getImageUri())
            .into(holder.bg);

        // The lock icon is hidden on every row.
        holder.mLockImageView.setVisibility(View.INVISIBLE);

        // The click listener is replaced on every bind, so a recycled row reports the recipe it
        // currently shows.
        holder.bindListener(recipe, listener);
    }

    @Override
    public int getItemCount() {
        return this.recipes.size();
    }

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

        void bindListener(Recipe recipe, RecipeClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read when the tap happens, so it reflects changes made
                    // since the row was bound.
                    listener.onRecipeClick(getAdapterPosition(), bg, recipe, mBottomScrimView);
                }
            });
        }

    }
}
