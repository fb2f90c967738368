/*
 * Main screen: a two-column grid of bundled recipes from RecipeDatabase, filtered by drawer
 * category or by the search box, plus a Firestore-backed list of recipes that users submitted. The
 * RecyclerView switches between the shared RecipeListAdapter and a new UserRecipeFirestoreAdapter;
 * category items put the list adapter back before changing its data. Firebase sign-in state, kept
 * in loggedIn by a listener attached in onStart and removed in onStop, drives the drawer header,
 * the options menu items, access to user recipes, and whether tapping a user recipe opens the
 * editor or the detail view. Sign-in runs through FirebaseUI with request code 123.
 */
package uk.co.dravenix.slowcookerrecipesmkii;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import es.dmoral.toasty.Toasty;

import com.crashlytics.android.Crashlytics;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;
import java.util.List;

import uk.co.dravenix.base.BaseActivity;
import uk.co.dravenix.base.about.AboutActivity;
import uk.co.dravenix.base.util.Logger;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.Recipe;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.RecipeClickListener;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.RecipeDatabase;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.RecipeListAdapter;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.UserRecipe;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.UserRecipeFirestoreAdapter;
import uk.co.dravenix.slowcookerrecipesmkii.recipes.submitrecipe.SubmitRecipeActivity;
import uk.co.dravenix.slowcookerrecipesmkii.utilities.ImageLoader;

public class HomeActivity extends BaseActivity implements RecipeClickListener {

  private ImageView userIconView;
  private TextView usernameView;
  private TextView emailView;
  private FirebaseAuth.AuthStateListener authListener;
  /**
   * Mirrors whether a Firebase user is signed in; only the auth listener changes it, and it gates
   * the header icon action, the menu items, the user-recipes view and user-recipe clicks.
   */
  private boolean loggedIn = false;

  /**
   * Static, so it is built once when the class loads and shared by every instance; it covers the
   * whole "recipes" collection with no filter or order.
   */
  private static final Query recipesQuery = FirebaseFirestore.getInstance().collection("recipes");

  static {
    FirebaseFirestore.setLoggingEnabled(false);
  }

  RecyclerView recyclerView;
  /**
   * Holds the bundled recipes; it stays alive while the Firestore adapter is shown, so category
   * items can re-attach it later.
   */
  private RecipeListAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate() so the value is already in place when the base class's onCreate
    // runs.
    interstitialEnabled = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
    // Must run before updateNavHeader(), which writes to the header views that
    // initContent() looks up.
    initContent();
    ButterKnife.bind(this);

    adViewHolder = findViewById(R.id.layad);
    recyclerView = findViewById(R.id.data_recycler_view);

    // For premium users the bottom padding is set to the top padding value, replacing the layout's
    // own bottom padding.
    if (isPremium) {
      recyclerView.setPadding(recyclerView.getPaddingLeft(),
          recyclerView.getPaddingTop(),
          recyclerView.getPaddingRight(),
          recyclerView.getPaddingTop());
    }

    recyclerView.setHasFixedSize(true);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
    recyclerView.setLayoutManager(gridLayoutManager);

    updateNavHeader();

    // The grid starts with every bundled recipe; the list adapter receives isPremium when it is
    // built.
    List<Recipe> recipes = RecipeDatabase.getInstance().getRecipes(Recipe.CATEGORY_ALL);
    adapter = new RecipeListAdapter(recipes, this, isPremium);

    recyclerView.setAdapter(adapter);

    // Only on a fresh start; when the activity is recreated from saved state, the first drawer
    // item is not re-checked here.
    if (savedInstanceState == null) {
      checkNavItem(0);
    }

    // Fires as sign-in state changes; it asks for the options menu to be rebuilt, records the new
    // state in loggedIn and refreshes the drawer header.
    authListener = new FirebaseAuth.AuthStateListener() {
      @Override
      public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        invalidateOptionsMenu();
        Logger.logDebug("AuthStateListener fired");
        FirebaseUser user = firebaseAuth.getCurrentUser();
        loggedIn = user != null;
        updateNavHeader();
      }
    };
  }

  /**
   * Each call builds a new Firestore adapter and swaps it in for the list adapter; with this
   * activity as lifecycle owner, FirebaseUI starts and stops listening to the query as the
   * activity starts and stops.
   */
  private void showUserRecipes() {
    Logger.logDebug("Attatching adapter");
    FirestoreRecyclerOptions<UserRecipe> options =
        new FirestoreRecyclerOptions
            .Builder<UserRecipe>()
            .setQuery(recipesQuery, UserRecipe.class)
            .setLifecycleOwner(this)
            .build();

    UserRecipeFirestoreAdapter firestoreAdapter = new UserRecipeFirestoreAdapter(
        options, this);
    recyclerView.setAdapter(firestoreAdapter);
  }

  /**
   * Listening starts here and ends in onStop, so header and menu updates only happen while the
   * screen is visible.
   */
  @Override
  protected void onStart() {
    super.onStart();
    FirebaseAuth.getInstance().addAuthStateListener(authListener);
  }

  /**
   * Paired with onStart(), so a stopped or destroyed screen is no longer told of sign-in changes.
   */
  @Override
  protected void onStop() {
    super.onStop();
    FirebaseAuth.getInstance().removeAuthStateListener(authListener);
  }

  /**
   * Fills the drawer header from the current Firebase user, or with the string resources and the
   * default icon when signed out. Name, email and photo may be null and are passed on as they are.
   */
  private void updateNavHeader() {
    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
      FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
      if (user != null) {
        String name = user.getDisplayName();
        String email = user.getEmail();
        Uri photoUri = user.getPhotoUrl();
        emailView.setText(email);
        usernameView.setText(name);

        // isDestroyed() exists only from API 17, so on older devices the isFinishing() check below
        // is the only guard before an image is loaded into a view of a dead activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          if (isDestroyed()) {
            return;
          }
        }

        // Any exception from the image load is reported to Crashlytics instead of crashing the
        // screen.
        try {
          if (!isFinishing()) {
            ImageLoader
                .with(this)
                .load(photoUri)
                .placeholder(R.drawable.ic_account_72)
                .error(R.drawable.ic_account_72)
                .into(userIconView);
          }
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }
    } else {
      emailView.setText(R.string.nav_header_title);
      usernameView.setText(R.string.nav_header_subtitle);

      if (!isFinishing()) {
        ImageLoader
            .with(this)
            .load(R.drawable.ic_account_72)
            .placeholder(R.drawable.ic_account_72)
            .error(R.drawable.ic_account_72)
            .into(userIconView);
      }
    }
  }

  /**
   * Offers email and Google sign-in through FirebaseUI; the outcome returns to onActivityResult
   * under request code 123.
   */
  private void startSignIn() {
    List<AuthUI.IdpConfig> providers =
        Arrays.asList(
            new AuthUI.IdpConfig.EmailBuilder().build(),
            new AuthUI.IdpConfig.GoogleBuilder().build());

    startActivityForResult(
        AuthUI.getInstance()
            .createSignInIntentBuilder()
            .setAvailableProviders(providers)
            .setIsSmartLockEnabled(true)
            .setLogo(R.drawable.dravenix_login_logo)
            .setPrivacyPolicyUrl("https://www.recipes-app.example/privacy-policy")
            .setTosUrl("https://www.recipes-app.example/terms-of-service.html")
            .build(), 123);
  }

  /**
   * Overrides the base class hook to fill its drawerLayout, screenTitle and navigationView fields,
   * then calls setupDrawer() last, after those fields are set.
   */
  @Override
  protected void initContent() {

    drawerLayout = findViewById(R.id.drawer_layout);
    screenTitle = getTitle().toString();

    navigationView = findViewById(R.id.nav_view);

    // The header views live in the navigation view's first header, not in the activity layout, so
    // they are looked up through it.
    View headerView = navigationView.getHeaderView(0);

    userIconView = headerView.findViewById(R.id.user_icon_imageView);
    usernameView = headerView.findViewById(R.id.username_textview);
    emailView = headerView.findViewById(R.id.email_textView);

    if (userIconView != null) {
      // Tapping the account icon toggles the session: when signed in it signs out, and when signed
      // out it starts the sign-in flow.
      userIconView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (HomeActivity.this.loggedIn) {
            signOut();
          } else {
            startSignIn();
          }
        }
      });
    }

    if (navigationView != null) {
      navigationView.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
      navigationView.setItemIconTintList(ColorStateList.valueOf(Color.WHITE));

      if (isPremium) {
        navigationView.getMenu().findItem(R.id.spacer_1).setVisible(false);
      }

      navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(final MenuItem item) {
          int id = item.getItemId();

          // The drawer closes on every selection, before any branch runs.
          drawerLayout.closeDrawer(GravityCompat.START);

          // Handle selection
          switch (id) {
            // Each category re-attaches the list adapter if the Firestore adapter replaced it,
            // then loads that category; returning true shows the item as selected.
            case R.id.nav_all:
              if (!(recyclerView.getAdapter() instanceof RecipeListAdapter)) {
                recyclerView.setAdapter(adapter);
              }
              adapter.setRecipes(RecipeDatabase.getInstance().getRecipes(Recipe.CATEGORY_ALL));

              return true;
            case R.id.nav_soup:
              if (!(recyclerView.getAdapter() instanceof RecipeListAdapter)) {
                recyclerView.setAdapter(adapter);
              }
              adapter.setRecipes(RecipeDatabase.getInstance().getRecipes(Recipe.CATEGORY_SOUP));
              return true;
            case R.id.nav_meat:
              if (!(recyclerView.getAdapter() instanceof RecipeListAdapter)) {
                recyclerView.setAdapter(adapter);
              }
              adapter.setRecipes(RecipeDatabase.getInstance().getRecipes(Recipe.CATEGORY_MEAT));
              return true;
            case R.id.nav_desert:
              if (!(recyclerView.getAdapter() instanceof RecipeListAdapter)) {
                recyclerView.setAdapter(adapter);
              }
              adapter.setRecipes(RecipeDatabase.getInstance().getRecipes(Recipe.CATEGORY_DESSERT));
              return true;
            case R.id.nav_beverage:
              if (!(recyclerView.getAdapter() instanceof RecipeListAdapter)) {
                recyclerView.setAdapter(adapter);
              }
              adapter.setRecipes(RecipeDatabase.getInstance().getRecipes(Recipe.CATEGORY_BEVERAGE));
              return true;
            case R.id.nav_favourite:
              if (!(recyclerView.getAdapter() instanceof RecipeListAdapter)) {
                recyclerView.setAdapter(adapter);
              }
              adapter.setRecipes(RecipeDatabase.getInstance().getRecipes(Recipe.CATEGORY_FAVOURITES));
              return true;
            // Returns true even when signed out, so the item is marked selected while the error
            // toast shows and the grid keeps its previous content.
            case R.id.nav_user_recipes:
              if (HomeActivity.this.loggedIn) {
                showUserRecipes();
              } else {
                Toasty.error(HomeActivity.this, "Must be logged in").show();
              }
              return true;
            // About breaks out to return false, so opening it leaves the previous drawer item
            // checked.
            case R.id.nav_about:
              Intent aboutIntent = new Intent(HomeActivity.this, AboutActivity.class);
              startActivity(aboutIntent);
              break;
            default:
              break;
          }

          return false;
        }
      });
    }

    // The action bar calls below need the theme to supply an action bar.
    assert getSupportActionBar() != null;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    setupDrawer();
  }

  /**
   * No UI work is done here; the auth listener reacts to the sign-out by refreshing the header and
   * menu.
   */
  private void signOut() {
    FirebaseAuth.getInstance().signOut();
  }

  /**
   * Opens the recipe detail with request code 1, animating the tapped image and scrim as shared
   * elements under the names transition_background and transition_bottom_scrim.
   */
  @Override
  public void onRecipeClick(int position, ImageView shot, Recipe recipe,
      View scrim) {
    ActivityCompat
        .startActivityForResult(this, RecipeDetailActivity.createIntent(this, recipe, position, isPremium),
            1,
            ActivityOptions.makeSceneTransitionAnimation(this,
                Pair.create(shot, "transition_background"),
                Pair.create(scrim, "transition_bottom_scrim")).toBundle());
  }

  /**
   * Does nothing when signed out or when Firebase reports no current user.
   */
  @Override
  public void onUserRecipeClick(int position, ImageView shot, UserRecipe recipe,
      View scrim, String key) {
    if (!loggedIn) {
      return;
    }

    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    if (user != null) {
      String currentUser = user.getUid();
      // A null creator id never equals the uid, so such a recipe opens in the detail view rather
      // than the editor.
      String recipeCreator = recipe.getCreatorId();
      // Ownership is decided by comparing the user's account id with the recipe's creator id, as
      // display names need not be unique. Only the creator opens the editor.
      if (currentUser != null && currentUser.equals(recipeCreator)) {
        startActivity(SubmitRecipeActivity.createIntent(this, recipe, key));
      } else {
        ActivityCompat
            .startActivityForResult(this, RecipeDetailActivity.createIntent(this, recipe, position, isPremium),
                1,
                ActivityOptions.makeSceneTransitionAnimation(this,
                    Pair.create(shot, "transition_background"),
                    Pair.create(scrim, "transition_bottom_scrim")).toBundle());
      }
    }
  }

  /**
   * Only the sign-in request (123) is handled; results from the detail screen (1) are ignored.
   * Header and menu changes come from the auth listener, not from here.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 123) {
      IdpResponse response = IdpResponse.fromResultIntent(data);

      // Successfully signed in
      if (resultCode == RESULT_OK) {
        Toasty.info(this, "Logged in").show();
        return;
      } else {
        // Sign in failed
        if (response == null) {
          // A null response means the sign-in screen closed without a result; nothing is shown.
          return;
        }
        // The error is read but not acted on
        if (response.getError() != null) {
          response.getError().getErrorCode();
        }

        return;
      }
    }
  }

  /**
   * Search filters the bundled-recipe adapter by name on every keystroke and on submit; returning
   * true marks the query event as handled.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate menu resource file.
    getMenuInflater().inflate(R.menu.menu, menu);

    MenuItem searchMenuItem = menu.findItem(R.id.action_search);

    if (searchMenuItem != null) {
      SearchView searchView = (SearchView) searchMenuItem.getActionView();

      if (searchView != null) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
          @Override
          public boolean onQueryTextChange(String s) {
            if (adapter != null) {
              adapter.filterByName(s);
            }
            return true;
          }

          @Override
          public boolean onQueryTextSubmit(String s) {
            if (adapter != null) {
              adapter.filterByName(s);
            }
            return true;
          }
        });
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Removes the items that do not fit the current state. invalidateOptionsMenu() in the auth
   * listener makes Android call onCreateOptionsMenu again, so removed items are inflated afresh
   * before this runs.
   */
  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    if (!loggedIn) {
      menu.removeItem(R.id.submit_recipe);
      menu.removeItem(R.id.menu_log_out);
    } else {
      menu.removeItem(R.id.menu_log_in);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Any failure, such as an index past the end of the menu, is only written to the debug log.
   */
  public void checkNavItem(final int itemNumber) {
    try {
      navigationView.getMenu().getItem(itemNumber).setChecked(true);
    } catch (Exception ex) {
      Logger.logDebug("Unable to set menu position. Exception: " + ex.getMessage());
    }
  }

  /**
   * Items not listed here go to the base class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.submit_recipe:
        Intent intent = new Intent(this, SubmitRecipeActivity.class);
        startActivity(intent);
        return true;
      case R.id.menu_log_in:
        startSignIn();
        return true;
      case R.id.menu_log_out:
        signOut();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

}
