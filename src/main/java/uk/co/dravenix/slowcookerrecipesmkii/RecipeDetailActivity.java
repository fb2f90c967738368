/*
 * Shows one recipe on a detail screen, either a built-in `Recipe` or a `UserRecipe`, both passed
 * under the same `"extra_uri"` extra by the two `createIntent` overloads. `onCreate` reads the
 * extras and picks which kind it got with an instanceof check. It then optionally attaches the
 * shared banner ad, fills the stat and method text, and builds the ingredient rows through the
 * recursive `addIngredientRow`, which reads the same `recipe`/`userRecipe` fields and
 * `isUserRecipe` flag. The favourite button toggles and saves built-in recipes and reports the
 * adapter position back through the activity result. `onPause` detaches the ad so another screen
 * can attach the same view.
 */
package uk.co.dravenix.slowcookerrecipesmkii;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.transition.Slide;
import android.support.transition.TransitionManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import uk.co.dravenix.base.AdViewHelper;
import uk.co.dravenix.base.util.Logger;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.Recipe;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.RecipeDatabase;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.UserRecipe;
import uk.co.dravenix.slowcookerrecipesmkii.utilities.ImageLoader;
import uk.co.dravenix.slowcookerrecipesmkii.utilities.ViewIdGenerator;

public class RecipeDetailActivity extends AppCompatActivity {

    /**
     * One shared storage instance for the class, used only to resolve a user recipe's image path.
     */
    private static final FirebaseStorage storage = FirebaseStorage.getInstance();

    private AdView adView;
    private Recipe recipe;
    private UserRecipe userRecipe;
    /**
     * List position of the recipe in the calling screen, sent back unchanged in the result so the
     * caller knows which row to refresh.
     */
    private int adapterPosition;
    /**
     * Base delay in milliseconds for `animateIn`, which adds 20 before each use, so the three stat
     * views appear at 320, 340 and 360 ms.
     */
    private int animationDelay = 300;
    //Boolean to check if we are passing in a userRecipe
    private boolean isUserRecipe = false;
    //Floating action buttons
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("Recipe Detail Activity onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recipe_detail);

        LinearLayout adHolder = findViewById(R.id.layad);
        fab = findViewById(R.id.fab);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView imageCardView = findViewById(R.id.background_fill_cardview);
        TextView timeTextView = findViewById(R.id.time_text_view);
        TextView caloriesTextView = findViewById(R.id.calorie_text_view);
        TextView servesTextView = findViewById(R.id.serves_text_view);
        TextView stepsTextView = findViewById(R.id.steps_text_view);
        CardView detailsCardView = findViewById(R.id.recipe_details_cardview);

        View.OnClickListener favouritesListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads `recipe` directly, which relies on the button being hidden for
                        // user recipes, where `recipe` is null.
                        recipe.setFavourite(!recipe.isFavourite());

                        updateFavouriteIcon();

                        //Save the updated recipe
                        RecipeDatabase.getInstance().updateRecipe(recipe);

                        //Create new intent to send back to the calling activity
                        Intent intent = new Intent();
                        // Sets the result on every toggle, so a later back press still returns
                        // `RESULT_OK` with this position.
                        intent.putExtra("extra_adapter_position", adapterPosition);
                        setResult(Activity.RESULT_OK, intent);

                        // The message follows the state after the toggle: a recipe that just
                        // became a favourite gives "Added to favourites".
                        String message = !recipe.isFavourite() ? "Removed from favourites" : "Added to favourites";

                        //Show confirmation
                        Toasty.success(RecipeDetailActivity.this, message, Toast.LENGTH_SHORT, true).show();
                    }
                };

        //Set the favourites button listener
        fab.setOnClickListener(favouritesListener);

        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();

        String timeText = null;
        String caloriesText = null;
        String servesText = null;
        String stepsText = null;

        if (bundle != null) {

            // Anything that is not a `Recipe`, including a missing extra, is treated as a user
            // recipe; with no extra, `userRecipe` stays null and neither branch below fills the
            // views.
            if (bundle.getParcelable("extra_uri") instanceof Recipe) {
                isUserRecipe = false;
                recipe = bundle.getParcelable("extra_uri");
                userRecipe = null;
            } else {
                isUserRecipe = true;
                recipe = null;
                userRecipe = bundle.getParcelable("extra_uri");
            }

            // Defaults to 0 when the extra is absent.
            adapterPosition = bundle.getInt("extra_adapter_position");

            //Adverts
            boolean isPremium = bundle.getBoolean("extra_is_premium");

            // A missing premium extra reads as false, so ads are shown by default.
            if (!isPremium) {
                //show ads
                //Get adview
                adView = AdViewHelper.getAdView();

                // A view can have only one parent, so the shared ad view is removed from wherever
                // it was last attached before `addView` below.
                if (adView != null && adView.getParent() != null) {
                    ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
                    Logger.logDebug("IngredientListActivity: onCreate: removeView");
                    parentViewGroup.removeView(adView);
                }

                if (adHolder != null) {
                    // Animates the ad's insertion into the holder, sliding it up from the bottom
                    // over 1000 ms.
                    Slide slideTransition = new Slide(Gravity.BOTTOM);
                    slideTransition.setDuration(1000);

                    TransitionManager.beginDelayedTransition(adHolder, slideTransition);

                    Logger.logDebug("IngredientListActivity: onCreate: addView");
                    adHolder.addView(adView);
                }

            }

            if (recipe != null && !isUserRecipe) {

                // Load recipe image header
                Glide.with(this).load(recipe.getImageUri()).into(imageCardView);

                setTitle(recipe.getName());

                timeText = recipe.getTime();
                // For example, 250 calories displays as "250 Calories".
                caloriesText = recipe.getCalories() + " Calories";
                servesText = recipe.getServings() + " Servings";
                stepsText = recipe.getMethod();

                updateFavouriteIcon();

                RelativeLayout layout = findViewById(R.id.ingredient_holder_layout);
                View viewAbove = findViewById(R.id.ingredient_text_view);

                // Starts the row chain at index 0, anchored under the ingredient heading; an empty
                // list adds no rows.
                if (recipe.getIngredientList().size() > 0) {
                    addIngredientRow(layout, viewAbove, 0);
                }

            } else if (userRecipe != null && isUserRecipe) {

                // User recipes get neither the details card nor the favourite button, because
                // favourites are toggled and saved only for `Recipe`.
                detailsCardView.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);

                // The user recipe's image value is used as a path relative to the storage root.
                StorageReference storageRef =
                        storage.getReference().child(userRecipe.getImage());

                // Load recipe image header
                ImageLoader.with(SlowCookerRecipes.getAppContext())
                        .load(storageRef)
                        .into(imageCardView);

                // User recipes show these fixed values rather than stored time, calories and
                // servings.
                timeText = "0";
                caloriesText =  "x Calories";
                servesText = "x Servings";
                stepsText = userRecipe.getMethod();

                RelativeLayout layout = findViewById(R.id.ingredient_holder_layout);
                View viewAbove = findViewById(R.id.ingredient_text_view);

                if (userRecipe.getIngredientList().size() > 0) {
                    addIngredientRow(layout, viewAbove, 0);
                }
            }
        }

        timeTextView.setText(timeText);
        caloriesTextView.setText(caloriesText);
        servesTextView.setText(servesText);
        stepsTextView.setText(stepsText);

        // Set custom typeface and text size
        try {
            // If the font resource cannot be found, the exception is caught and the method text
            // keeps its default typeface.
            stepsTextView.setTypeface(ResourcesCompat.getFont(this, R.font.advent_pro));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // `getDimension` already returns pixels for the current density, so the size is applied in
        // px to avoid scaling it twice.
        stepsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.recycler_view_recipe_ingredient_text_size));

        animateIn(timeTextView);
        animateIn(caloriesTextView);
        animateIn(servesTextView);

    }

    // Update the icon for the favourites button depending on if it has been selected or not
    private void updateFavouriteIcon() {
        // Only valid while `recipe` is set, that is, on the built-in recipe path.
        if (recipe.isFavourite()) {
            fab.setImageResource(R.drawable.ic_favorite_24dp);
        } else {
            fab.setImageResource(R.drawable.ic_favorite_border_24dp);
        }

    }

    /**
     * Adds one ingredient row, a bullet image plus a text view, placed below `viewToBeBelow`, then
     * calls itself with the new bullet as the anchor. For three ingredients: row 0 sits under the
     * heading, row 1 under row 0's bullet, and row 2 under row 1's bullet, where it stops because
     * 2 equals size-1. Recursion depth equals the ingredient count.
     */
    private void addIngredientRow(RelativeLayout parentLayout, View viewToBeBelow, int position) {
        // Create fields for a textViews
        TextView textViewIngredientText = null;

        //Create layout params
        RelativeLayout.LayoutParams lp_imageVeiw;
        RelativeLayout.LayoutParams lp_textView;

        //Create first Ronw and assign it a new Id
        ImageView imageViewIngredientDot = null;

        lp_imageVeiw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        imageViewIngredientDot = new ImageView(this);
        // `RelativeLayout` rules refer to views by id, so each created view needs a unique one;
        // `View.generateViewId` exists only from API 17, and older devices fall back to the
        // helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            imageViewIngredientDot.setId(View.generateViewId());
        } else {
            imageViewIngredientDot.setId(ViewIdGenerator.generateViewId());
        }
        // Bullet point image
        imageViewIngredientDot.setImageResource(R.drawable.ic_ingredient_bullet);
        // Even positions (0, 2, 4…) get the shaded background, giving alternating stripes; the
        // text view below uses the same test so both halves of a row match.
        if (position % 2 == 0) {
            imageViewIngredientDot.setBackgroundColor(getResources().getColor(R.color.ingredient_bg_color));
        }


        //Add view id to layoutParams
        lp_imageVeiw.addRule(RelativeLayout.BELOW, viewToBeBelow.getId());

        //Add image view to layout
        parentLayout.addView(imageViewIngredientDot, lp_imageVeiw);

        //Create second row
        textViewIngredientText = new TextView(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textViewIngredientText.setId(View.generateViewId());
        } else {
            textViewIngredientText.setId(ViewIdGenerator.generateViewId());
        }
        if (isUserRecipe) {
            textViewIngredientText.setText(userRecipe.getIngredientList().get(position));
        } else {
            textViewIngredientText.setText(recipe.getIngredientList().get(position));
        }

        // Centres the text vertically, because the text view's height is pinned to the bullet by
        // the rules below.
        textViewIngredientText.setGravity(Gravity.CENTER_VERTICAL);
        textViewIngredientText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.recycler_view_recipe_ingredient_text_size));

        // Set custom typeface and text size
        try {
            textViewIngredientText.setTypeface(ResourcesCompat.getFont(this, R.font.advent_pro));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        if (position % 2 == 0) {
            textViewIngredientText.setBackgroundColor(getResources().getColor(R.color.ingredient_bg_color));
        }

        //Create new layout params for textView and add rules
        lp_textView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The text shares the bullet's anchor, sits to its right, and is aligned to its top and
        // bottom, so each row is one bullet high.
        lp_textView.addRule(RelativeLayout.BELOW, viewToBeBelow.getId());
        lp_textView.addRule(RelativeLayout.RIGHT_OF, imageViewIngredientDot.getId());
        lp_textView.addRule(RelativeLayout.ALIGN_BOTTOM, imageViewIngredientDot.getId());
        lp_textView.addRule(RelativeLayout.ALIGN_TOP, imageViewIngredientDot.getId());

        //Add text view to layout
        parentLayout.addView(textViewIngredientText, lp_textView);

        //loop again if there are more ingredients to be added
        if (isUserRecipe) {
            // Recurses only while a later ingredient exists, so the chain stops on the last index.
            if (position < userRecipe.getIngredientList().size() - 1) {
                addIngredientRow(parentLayout, imageViewIngredientDot, position + 1);
            }
        } else {
            //loop again if there are more ingredients to be added
            if (position < recipe.getIngredientList().size() - 1) {
                addIngredientRow(parentLayout, imageViewIngredientDot, position + 1);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Hides the button before the exit transition runs; unlike the Up button, this path sets
        // no new result beyond any set by a favourite toggle.
        fab.setVisibility(View.INVISIBLE);

        supportFinishAfterTransition();
    }

    /**
     * Both overloads write identical keys; `onCreate` tells the recipe types apart only by the
     * runtime class of `"extra_uri"`.
     */
    public static Intent createIntent(Context packageContext, Recipe recipe, int position,
                                   boolean isPremium) {
        Intent i = new Intent(packageContext, RecipeDetailActivity.class);
        i.putExtra("extra_uri", recipe);
        i.putExtra("extra_adapter_position", position);
        i.putExtra("extra_is_premium", isPremium);

        return i;
    }

    public static Intent createIntent(Context packageContext, UserRecipe recipe, int position,
                                   boolean isPremium) {
        Intent i = new Intent(packageContext, RecipeDetailActivity.class);
        i.putExtra("extra_uri", recipe);
        i.putExtra("extra_adapter_position", position);
        i.putExtra("extra_is_premium", isPremium);

        return i;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Up always returns `RESULT_OK` with the position, even when nothing changed, then
        // finishes with the same hide-and-transition exit as back.
        if (i == android.R.id.home) {
            setResultWithPosition();

            fab.setVisibility(View.INVISIBLE);
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setResultWithPosition() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("extra_adapter_position", adapterPosition);
        // When this activity is embedded in a parent activity, the result has to be set on the
        // parent to reach the caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
    }

    private void animateIn(final View view) {

        // The view is hidden immediately and revealed later, so it never shows before its expand
        // animation.
        view.setVisibility(View.INVISIBLE);
        animationDelay += 20;

        // Created during `onCreate` on the main thread, so the runnable runs on the main thread,
        // where touching views is allowed.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);

                view.startAnimation(AnimationUtils
                        .loadAnimation(RecipeDetailActivity.this, R.anim.expand_in));
            }
        }, animationDelay);

    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.logDebug("RecipeDetailActivity: onPause");

        // Releases the shared ad view from this screen's holder so the next screen can add it
        // without a second-parent error.
        if (adView != null && adView.getParent() != null) {
            ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
            parentViewGroup.removeView(adView);
        }
    }
}
