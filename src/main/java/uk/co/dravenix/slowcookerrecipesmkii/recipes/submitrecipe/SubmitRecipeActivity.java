/*
 * Lets a signed-in user compose a recipe (name, steps, a photo and a list of ingredients) and post
 * it to the Firestore "recipes" collection, or edit or delete one passed in through createIntent.
 * Text watchers copy the name and steps into fields. Ingredients live as TextViews in a deque that
 * also drives their ConstraintLayout chain. The photo comes back from CameraActivity, is uploaded
 * to Firebase Storage under a random name, and that name is recorded on recipe. onCreate attaches
 * listeners before restoring saved state or filling from a launch recipe; saveRecipe then either
 * updates document docId or adds a new one, and clearForm resets everything after a delete.
 */
package uk.co.dravenix.slowcookerrecipesmkii.recipes.submitrecipe;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import es.dmoral.toasty.Toasty;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import uk.co.dravenix.base.util.Logger;
import uk.co.dravenix.slowcookerrecipesmkii.CameraActivity;
import uk.co.dravenix.slowcookerrecipesmkii.R;
import uk.co.dravenix.slowcookerrecipesmkii.SlowCookerRecipes;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.UserRecipe;
import uk.co.dravenix.slowcookerrecipesmkii.utilities.ImageLoader;
import uk.co.dravenix.slowcookerrecipesmkii.utilities.ViewIdGenerator;

/**
 * All form state lives in this activity's fields; the order of the ingredient deque is both the
 * save order and the on-screen top-to-bottom order.
 */
public class SubmitRecipeActivity extends AppCompatActivity {

    /**
     * Keys that createIntent writes and onCreate reads to open the form on an existing recipe and
     * its Firestore document id.
     */
    public static final String EXTRA_DOC_ID = "extra_doc_id";
    public static final String EXTRA_USER_RECIPE = "extra_user_recipe";

    /**
     * Bundle keys shared by onSaveInstanceState and restoreState; each write and read must use the
     * same key.
     */
    private static final String SAVE_INGREDIENT_LIST = "save_ingredient_list";
    private static final String SAVE_RECIPE_NAME = "save_recipe_name";
    private static final String SAVE_RECIPE_STEPS = "save_recipe_steps";
    private static final String SAVE_RECIPE = "save_recipe";
    private static final String SAVE_DOC_ID = "save_doc_id";
    private static final String SAVE_EDITING = "save_editing";

    private EditText recipeNameEditText;
    private EditText stepsEditText;
    private TextView recipeListTextView;
    private Button addIngredientButton;
    private Button addRecipeButton;
    private Button removeRecipeButton;
    private ConstraintLayout constraintLayout;
    private ImageView recipeImageView;

    /**
     * Kept in step with the edit texts by the watchers in attachTextWatchers, so saving and state
     * saving read these instead of the views.
     */
    private String recipeName;
    private String recipeSteps;
    /**
     * Recipe being built or edited; it also carries the uploaded image name set in
     * onActivityResult, which saveRecipe requires.
     */
    private UserRecipe recipe;
    /**
     * Firestore document id of the recipe being edited; together with editing it makes saveRecipe
     * update instead of add, and the delete button uses it too.
     */
    private String docId;
    /**
     * Static, so one Storage instance is shared by every instance of this activity; it is used for
     * upload, image loading and delete.
     */
    private static final FirebaseStorage storage = FirebaseStorage.getInstance();

    /**
     * Ingredient rows in display order; the last element is the view that the add-ingredient
     * button is constrained below.
     */
    private Deque<TextView> ingredientViews = new ArrayDeque<>();
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    /**
     * Set on the launch path with a recipe extra or restored from a saved bundle; clearForm turns
     * it off.
     */
    private boolean editing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_recipe);
        constraintLayout = findViewById(R.id.constraint_layout);
        recipeNameEditText = findViewById(R.id.recipe_name_edit_text);
        stepsEditText = findViewById(R.id.steps_edit_text);
        TextView userTextView = findViewById(R.id.text_view_created_by);
        recipeListTextView = findViewById(R.id.text_view_recipe_list);
        recipeImageView = findViewById(R.id.recipe_image_view);
        addIngredientButton = findViewById(R.id.add_ingredient_button);
        addRecipeButton = findViewById(R.id.add_recipe_button);
        removeRecipeButton = findViewById(R.id.remove_recipe_button);

        // Without a signed-in user the screen is closed; with one, the creator line shows the
        // user's display name.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        if (user != null) {
            userTextView.setText(getString(R.string.created_by, user.getDisplayName()));
        } else {
            finish();
        }

        // Listeners are attached before state is filled in, so the setText calls made during
        // restore or populate also update recipeName and recipeSteps through the watchers.
        attachClickListeners();
        attachTextWatchers();

        // Saved state wins over launch extras, so a recreated screen keeps the user's changes.
        Bundle incoming = getIntent().getExtras();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (incoming != null && incoming.getParcelable(EXTRA_USER_RECIPE) instanceof UserRecipe) {
            recipe = incoming.getParcelable(EXTRA_USER_RECIPE);
            docId = incoming.getString(EXTRA_DOC_ID);
            populateFromRecipe();
            loadRecipeImage();
            // Editing is set only on this launch path, so a launch without the recipe extra adds a
            // new document on save.
            editing = true;
        }
    }


    /**
     * Loads the stored photo from Storage by the path in recipe.getImage(), or the placeholder if
     * there is none; disk and memory caching are off on both paths, so each call loads again.
     */
    private void loadRecipeImage() {
        if (recipe != null && recipe.getImage() != null) {
            StorageReference ref = storage.getReference().child(recipe.getImage());
            ImageLoader.with(SlowCookerRecipes.getAppContext()).load(ref).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(recipeImageView);
        } else {
            ImageLoader.with(SlowCookerRecipes.getAppContext()).load(R.drawable.image_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(recipeImageView);
        }
    }

    /**
     * Builds the launch intent for editing; onCreate treats it as an edit only if the recipe extra
     * reads back as a UserRecipe.
     */
    public static Intent createIntent(Context context, UserRecipe recipe, String docId) {
        Intent intent = new Intent(context, SubmitRecipeActivity.class);
        intent.putExtra(EXTRA_USER_RECIPE, recipe);
        intent.putExtra(EXTRA_DOC_ID, docId);
        return intent;
    }

    /**
     * Refills the fields and views from a saved bundle; ingredient rows are rebuilt one by one
     * through addIngredientView, which recreates their constraint chain in the saved order.
     */
    private void restoreState(Bundle savedInstanceState) {
        recipeName = savedInstanceState.getString(SAVE_RECIPE_NAME);
        ArrayList<String> ingredients = savedInstanceState.getStringArrayList(SAVE_INGREDIENT_LIST);
        recipeSteps = savedInstanceState.getString(SAVE_RECIPE_STEPS);
        recipe = savedInstanceState.getParcelable(SAVE_RECIPE);
        docId = savedInstanceState.getString(SAVE_DOC_ID);
        editing = savedInstanceState.getBoolean(SAVE_EDITING);
        loadRecipeImage();

        if (recipeName != null && recipeNameEditText != null) {
            recipeNameEditText.setText(recipeName);
        }

        if (ingredients != null && ingredients.size() > 0) {
            for (String ingredient :
                    ingredients) {
                addIngredientView(ingredient);
            }
        }

        if (recipeSteps != null && stepsEditText != null) {
            stepsEditText.setText(recipeSteps);
        }

    }

    /**
     * Runs the same filling steps as restoreState, taken from the launch recipe's name, ingredient
     * list and method; recipe must be non-null when this is called.
     */
    private void populateFromRecipe() {
        recipeName = recipe.getName();
        List<String> ingredients = recipe.getIngredientList();
        recipeSteps = recipe.getMethod();

        if (recipeName != null && recipeNameEditText != null) {
            recipeNameEditText.setText(recipeName);
        }

        if (ingredients != null && ingredients.size() > 0) {
            for (String ingredient :
                    ingredients) {
                addIngredientView(ingredient);
            }
        }

        if (recipeSteps != null && stepsEditText != null) {
            stepsEditText.setText(recipeSteps);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only answers the request started from the image view click, which uses the same code.
        if (requestCode == 45673) {
            if (resultCode == RESULT_OK && data != null) {
                byte[] jpeg = null;
                Uri uri = null;
                // A byte array from the camera takes priority over a picker path; with neither,
                // nothing changes.
                if (data.getByteArrayExtra("jpeg_byte_array") != null) {
                    jpeg = data.getByteArrayExtra("jpeg_byte_array");
                } else if (data.getStringExtra("image_from_picker") != null) {
                    String pathToImage = data.getStringExtra("image_from_picker");
                    uri = Uri.fromFile(new File(pathToImage));
                } else {
                    return;
                }

                // The preview shows the new image at once, before the upload is started.
                ImageLoader.with(this).load(jpeg != null ? jpeg : uri).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(recipeImageView);
                StorageMetadata metadata = new StorageMetadata.Builder().setContentType("image/jpg").build();
                StorageReference recipeImageRef = storage.getReference();
                // Seven random capitals plus ".jpg" give an 11-character name at the Storage root.
                String filename = randomLetters(7) + ".jpg";

                if (recipe != null && null != recipe.getImage() && recipe.getImage().length() > 7) {
                    recipe.setImage(filename);
                } else {
                    recipe = new UserRecipe();
                    recipe.setImage(filename);
                }

                // The upload is started without waiting for it; recipe already holds the filename,
                // which is what saveRecipe checks.
                if (jpeg != null) {
                    recipeImageRef.child(filename).putBytes(jpeg, metadata);
                } else if (uri != null) {
                    recipeImageRef.child(filename).putFile(uri, metadata);
                }
            }
        }
    }


    /**
     * Each watcher copies the full text after every change, so clearing a field leaves an empty
     * string in the matching field.
     */
    private void attachTextWatchers() {
        recipeNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recipeName = s.toString();
            }
        });

        stepsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recipeSteps = s.toString();
            }
        });
    }

    private void attachClickListeners() {
        addIngredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddIngredientDialog();
            }
        });

        // Saving asks for confirmation first; the screen closes as soon as saveRecipe passes its
        // checks, not when the Firestore write finishes.
        addRecipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(SubmitRecipeActivity.this).title("Post Recipe")
                        .content("Save recipe in the database?")
                        .positiveText("Yes").negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (saveRecipe())
                                    finish();
                            }
                        })
                        .show();
            }
        });

        removeRecipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(SubmitRecipeActivity.this).title("Delete Recipe")
                        .content("Remove recipe from database?")
                        .positiveText("Yes").negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Remote data is deleted only for a recipe whose document id is
                                // longer than one character; the form is cleared either way.
                                if (docId != null && docId.length() > 1 && recipe != null) {
                                    storage.getReference().child(recipe.getImage()).delete();
                                    firestore.collection("recipes").document(docId).delete();
                                }
                                clearForm();
                            }
                        })
                        .show();
            }
        });

        // Tapping the photo opens CameraActivity, whose result arrives in onActivityResult.
        recipeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmitRecipeActivity.this, CameraActivity.class);
                startActivityForResult(intent, 45673);
            }
        });
    }

    /**
     * Validates the form in order (name, photo, ingredients) and returns false with an error
     * dialog at the first failure; otherwise it starts the Firestore write and returns true at
     * once, and the outcome is reported later by a toast.
     */
    private boolean saveRecipe() {
        if (recipe == null) {
            recipe = new UserRecipe();
        }
        // An empty or one-character name fails: "A" is rejected, "Al" passes.
        if (recipeName != null && recipeName.length() > 1) {
            recipe.setName(recipeName);
        } else {
            showError(getString(R.string.recipe_name_error_msg));
            return false;
        }

        if (recipe != null && recipe.getImage() != null && recipe.getImage().length() >= 7) { // we need a photo
        } else {
            showError(getString(R.string.select_photo_error_msg));
            return false;
        }

        // A missing user leaves creatorId unset and records the creator as Anonymous.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        if (user != null) {
            recipe.setCreator(user.getDisplayName());
            recipe.setCreatorId(user.getUid());
        } else {
            recipe.setCreator("Anonymous");
        }

        // Steps are optional; a text of one character or less keeps the recipe's earlier method.
        if (recipeSteps != null && recipeSteps.length() > 1) {
            recipe.setMethod(recipeSteps);
        }

        // Ingredients are stored as one string: rows Beef, Salt and Onion give
        // ["Beef","Salt","Onion",], with a comma after each item.
        StringBuilder stringBuilder = new StringBuilder();
        // More than two rows are required, so a recipe with two ingredients shows the error.
        if (ingredientViews != null && ingredientViews.size() > 2) {
            stringBuilder.append("[");
            for (TextView view : ingredientViews) {
                stringBuilder.append("\"").append(view.getText()).append("\",");
            }
            stringBuilder.append("]");
            recipe.setIngredients(stringBuilder.toString());
        } else {
            showError(getString(R.string.enter_ingredients_error_msg));
            return false;
        }

        // Editing updates four fields in separate calls; only the method update reports success or
        // failure.
        if (editing && null != docId && docId.length() > 1) {
            DocumentReference document = firestore.collection("recipes").document(docId);
            document.update("name", recipe.getName());
            document.update("image", recipe.getImage());
            document.update("ingredients", recipe.getIngredients());
            document.update("method", recipe.getMethod()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.logDebug("success updating db");
                    Toasty.success(SubmitRecipeActivity.this, getString(R.string.recipe_save_success)).show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.logDebug("failure updating db" + e);
                    Toasty.error(SubmitRecipeActivity.this, getString(R.string.recipe_save_fail)).show();
                }
            });
        } else {
            // Otherwise the whole recipe object is added as a new document with a generated id;
            // that id is not stored back in docId.
            firestore.collection("recipes").add(recipe).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                @Override
                public void onSuccess(DocumentReference document) {
                    Logger.logDebug("success saving db");
                    Toasty.success(SubmitRecipeActivity.this, getString(R.string.recipe_save_success)).show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.logDebug("failure saving db" + e);
                    Toasty.error(SubmitRecipeActivity.this, getString(R.string.recipe_save_fail)).show();
                }
            });
        }

        return true;
    }

    /**
     * Also forgets docId and editing, so the next save adds a new recipe.
     */
    private void clearForm() {
        // Setting empty text fires the watchers, so recipeName and recipeSteps become empty
        // strings as well.
        if (recipeNameEditText != null && stepsEditText != null) {
            recipeNameEditText.setText("");
            stepsEditText.setText("");
        }

        // Removes the ingredient rows and puts the add button back under the list label.
        resetIngredientViews();

        // Dropping recipe also drops its image name, so a new photo is required before the next
        // save.
        recipe = null;
        docId = null;
        editing = false;
        ImageLoader
                .with(this)
                .load(R.drawable.image_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(recipeImageView);
    }

    /**
     * Takes the ingredient rows off the layout and out of the deque, then reconnects the add
     * button's top to the list label so that no constraint points at a removed view.
     */
    private void resetIngredientViews() {
        if (ingredientViews != null) {
            for (TextView view : ingredientViews) {
                constraintLayout.removeView(view);
                ingredientViews.remove(view);
            }
        }

        // getDimension returns pixels as a float; the cast truncates it for use as a constraint
        // margin.
        int ingredientMargin = (int) getResources().getDimension(R.dimen.ingredient_edit_text_margin);
        int anchorId = recipeListTextView.getId();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(addIngredientButton.getId(), ConstraintSet.TOP, anchorId, ConstraintSet.BOTTOM, ingredientMargin);
        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Shows a one-line text prompt with sentence capitalization; empty input adds nothing.
     */
    private void showAddIngredientDialog() {
        new MaterialDialog.Builder(this)
                .title("Add an ingredient")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input("", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input.length() > 0) {
                            addIngredientView(input.toString());
                        }
                    }
                }).show();
    }

    private void addIngredientView(String text) {
        final int ingredientMargin = (int) getResources().getDimension(R.dimen.ingredient_edit_text_margin);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Each row fills the width between its start and end constraints, with the remove icon
        // drawn at the end of the text.
        TextView ingredientTextView = new TextView(this);
        ingredientTextView.setLayoutParams(params);
        ingredientTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_remove_circle_24dp, 0);
        ingredientTextView.setText(text);
        ingredientTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.recycler_view_recipe_ingredient_text_size));

        // A missing font is logged to Crashlytics and the row keeps the default typeface.
        try {
            Typeface typeface = ResourcesCompat.getFont(this, R.font.advent_pro);
            ingredientTextView.setTypeface(typeface);
        } catch (Resources.NotFoundException nfe) {
            Crashlytics.logException(nfe);
        }


        // A generated id is needed because ConstraintSet connects views by id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ingredientTextView.setId(View.generateViewId());
        } else {
            ingredientTextView.setId(ViewIdGenerator.generateViewId());
        }
        // Inserted at the child index equal to the number of existing rows, since ingredientViews
        // has not yet received this view.
        constraintLayout.addView(ingredientTextView, ingredientViews.size());
        Logger.logDebug("number of ingredient edit texts: " + ingredientViews.size());

        // The new row hangs below the current last row, or below the list label for the first row,
        // and the add button moves below the new row.
        int anchorId = recipeListTextView.getId();
        if (!ingredientViews.isEmpty()) {
            anchorId = ingredientViews.peekLast().getId();
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.connect(ingredientTextView.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, ingredientMargin);
        constraintSet.connect(ingredientTextView.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, ingredientMargin);
        constraintSet.connect(ingredientTextView.getId(), ConstraintSet.TOP, anchorId, ConstraintSet.BOTTOM, ingredientMargin);
        constraintSet.connect(addIngredientButton.getId(), ConstraintSet.TOP, ingredientTextView.getId(), ConstraintSet.BOTTOM, ingredientMargin);
        constraintSet.applyTo(constraintLayout);

        // Tapping any row removes it and repairs the vertical chain around it.
        ingredientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the last row only moves the button up, to the new last row or to the
                // label.
                if (ingredientViews.peekLast().getId() == v.getId()) {
                    constraintLayout.removeView(v);
                    ingredientViews.remove(ingredientViews.peekLast());
                    int anchorId = recipeListTextView.getId();
                    if (!ingredientViews.isEmpty()) {
                        anchorId = ingredientViews.peekLast().getId();
                    }
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(constraintLayout);
                    constraintSet.connect(addIngredientButton.getId(), ConstraintSet.TOP, anchorId, ConstraintSet.BOTTOM, ingredientMargin);
                    constraintSet.applyTo(constraintLayout);

                } else {
                    // For a row that is not last, the row after it is reattached to the row before
                    // it or to the label; for rows A, B and C, tapping B connects C's top to A's
                    // bottom.
                    TextView previousTextView = null;
                    Iterator<TextView> iterator = ingredientViews.iterator();
                    while (iterator.hasNext()) {
                        TextView view = iterator.next();
                        if (view.getId() == v.getId()) {
                            // In this branch the clicked view is not last, so a following row
                            // exists.
                            TextView anchorView = iterator.next();
                            constraintLayout.removeView(v);
                            // The loop stops below, so the iterator is not used after this change.
                            ingredientViews.remove(view);
                            int anchorId = recipeListTextView.getId();
                            if (previousTextView != null) {
                                anchorId = previousTextView.getId();
                            }
                            ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(constraintLayout);
                            constraintSet.connect(anchorView.getId(), ConstraintSet.TOP, anchorId, ConstraintSet.BOTTOM, ingredientMargin);
                            constraintSet.applyTo(constraintLayout);
                            break;
                        }
                        previousTextView = view;
                    }
                }
            }
        });

        // The row joins the deque only after it is wired, so the anchor lookup above saw the
        // previous last row.
        ingredientViews.add(ingredientTextView);
    }

    /**
     * Only non-null texts are saved, and restoreState treats a missing key as empty. The
     * ingredient list, recipe (with its image name), docId and editing are always written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recipeName != null) {
            outState.putString(SAVE_RECIPE_NAME, recipeName);
        }
        if (ingredientViews != null) {
            ArrayList<String> ingredientList = new ArrayList<>();
            for (TextView view : ingredientViews) {
                ingredientList.add(view.getText().toString());
            }
            outState.putStringArrayList(SAVE_INGREDIENT_LIST, ingredientList);
        }
        if (recipeSteps != null) {
            outState.putString(SAVE_RECIPE_STEPS, recipeSteps);
        }
        outState.putParcelable(SAVE_RECIPE, recipe);
        outState.putString(SAVE_DOC_ID, docId);
        outState.putBoolean(SAVE_EDITING, editing);
    }

    /**
     * A plain dialog with one Ok button; saveRecipe uses it so that a failed check leaves the form
     * open.
     */
    private void showError(String error) {
        new MaterialDialog.Builder(this).title("Error").content(error).positiveText("Ok").show();
    }


    /**
     * Builds a string of length uppercase letters; Math.random() stays below 1, so the index falls
     * between 0 and 25, and a length of 0 returns an empty string.
     */
    public static String randomLetters(int length) {
        StringBuilder sb = new StringBuilder();
        String alphaChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        while (length != 0) {
            length--; // Decrement subtracting one from length
            int character = (int) (Math.random() * 26);
            sb.append(alphaChars.charAt(character));
        }
        return sb.toString();
    }
}
