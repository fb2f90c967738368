/*
 * Robolectric tests of the base screen behaviour, seen through HomeActivity: the banner that moves
 * between screens, the ad consent dialog, the remove-ads purchase, the run counter and review
 * prompt, the about screen and the install referrer. Each test starts from TestSupport.reset(). It
 * drives the app through activity controllers, dialog buttons and the main looper. It then checks
 * default shared preferences, toasts, started intents and logs.
 */
package uk.co.dravenix.base;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import uk.co.dravenix.base.about.AboutActivity;
import uk.co.dravenix.slowcookerrecipesmkii.HomeActivity;
import uk.co.dravenix.slowcookerrecipesmkii.RecipeDetailActivity;
import uk.co.dravenix.slowcookerrecipesmkii.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

  private Application app;
  private String pkg;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    app = RuntimeEnvironment.getApplication();
    pkg = app.getPackageName();
  }

  private void fromStore() {
    // Marks the app as installed from the Play Store; without this, remove-ads only reports that
    // purchasing is unavailable.
    app.getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
  }

  /**
   * 0 is the default, so an unset key and a stored 0 read the same.
   */
  private int pref(String key) {
    return PreferenceManager.getDefaultSharedPreferences(app).getInt(key, 0);
  }

  private boolean premium() {
    return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_premium", false);
  }

  private void setRunCount(int count) {
    // commit() writes synchronously, so the count is stored before the next activity starts.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_app_run_count", count).commit();
  }

  private static void grant(String sku) throws Exception {
    // The purchase JSON carries only the productId, which is what tells remove_ads apart from
    // other items here.
    BillingClient.grantPurchaseForTest(new Purchase("{\"productId\":\"" + sku + "\"}", "sig"));
  }

  private static void press(int button) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    // Idling lets the button's handler and any dialog or toast it posts run before the test
    // checks.
    TestSupport.idle();
  }

  private static int prompts() {
    int count = 0;
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      // A dialog counts as a review prompt if it holds the happy button, and every such dialog
      // shown since the reset is counted.
      count += dialog.findViewById(R.id.happy_button) != null ? 1 : 0;
    }
    return count;
  }

  /** Starts HomeActivity, gives its window focus if asked, and lets 15 s pass. */
  private static HomeActivity startAndWait(boolean focus) {
    ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
    if (focus) {
      home.windowFocusChanged(true);
    }
    // Advancing the main looper by 15 seconds runs any work posted with a delay up to that long
    // before the test checks for dialogs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    return home.get();
  }

  private static ActivityController<RecipeDetailActivity> openFirstRecipe(HomeActivity home) {
    ((ViewGroup) home.findViewById(R.id.data_recycler_view)).getChildAt(0).performClick();
    // The detail screen is built from the intent HomeActivity started for a result after the row
    // tap.
    return Robolectric.buildActivity(RecipeDetailActivity.class,
        shadowOf(home).getNextStartedActivityForResult().intent).setup();
  }

  @Test
  public void bannerShowsOnHomeAndMovesToTheDetailScreen() {
    HomeActivity home = TestSupport.startHome();

    AdView ad = AdViewHelper.getAdView();
    // The banner kept by AdViewHelper is HomeActivity's own, sits in its layad container, and no
    // interstitial is loaded.
    assertSame(ad, home.adView);
    assertSame(home.findViewById(R.id.layad), ad.getParent());
    assertNull(home.interstitialAd);
    ActivityController<RecipeDetailActivity> detail = openFirstRecipe(home);
    // The same AdView moves into the detail screen's layad, and pausing that screen detaches it.
    assertSame(detail.get().findViewById(R.id.layad), ad.getParent());
    detail.pause();
    assertNull(ad.getParent());
  }

  @Test
  public void unknownConsentAsksAndStoresPersonalisedAds() {
    HomeActivity home = TestSupport.startHome();
    // Kept to show that accepting consent issues a new ad request rather than keeping the first.
    AdRequest first = home.adView.getLastRequest();

    press(BUTTON_POSITIVE);

    // Positive stores consent status 2, and the new request has no AdMob extras, so ads are
    // personalised.
    assertEquals(2, pref("pref_consent_status"));
    assertNotSame(first, home.adView.getLastRequest());
    assertNull(home.adView.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
  }

  @Test
  public void adFreeStartsThePurchaseAndNonPersonalisedIsKept() {
    TestSupport.startHome();
    // Neutral is the ad-free choice; outside the store it only shows the unavailable toast and
    // leaves consent at 0, so the next start asks again.
    press(BUTTON_NEUTRAL);
    assertEquals(app.getString(R.string.in_app_purchasing_unavailable), ShadowToast.getTextOfLatestToast());
    assertEquals(0, pref("pref_consent_status"));

    int dialogs = ShadowDialog.getShownDialogs().size();
    HomeActivity home = TestSupport.startHome();
    assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    press(BUTTON_NEGATIVE);
    // Negative stores status 1, which is sent as npa "1" in the AdMob extras bundle.
    assertEquals(1, pref("pref_consent_status"));
    assertEquals("1", home.adView.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

    HomeActivity next = TestSupport.startHome();
    // With status 1 stored, a third start shows no new dialog and still asks for non-personalised
    // ads.
    assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    assertEquals("1", next.adView.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
  }

  @Test
  public void removeAdsPurchaseFromThePlayStore() throws Exception {
    fromStore();
    HomeActivity home = TestSupport.startHome();
    // From the store, remove ads starts a purchase flow with no toast, and premium stays false
    // until a purchase arrives.
    home.onOptionsItemSelected(shadowOf(home).getOptionsMenu().findItem(R.id.remove_ads));
    TestSupport.idle();
    assertNull(ShadowToast.getTextOfLatestToast());
    assertFalse(premium());

    grant("remove_ads");
    assertEquals(app.getString(R.string.in_app_purchasing_success), ShadowToast.getTextOfLatestToast());
    assertTrue(premium());
    assertEquals(View.GONE, home.adView.getVisibility());

    HomeActivity next = TestSupport.startHome();
    // A start with premium already stored shows no second success toast, has no banner, no
    // remove-ads item and a hidden drawer spacer, and its detail screen's ad container stays
    // empty.
    assertEquals(1, ShadowToast.shownToastCount());
    assertNull(next.adView);
    assertNull(shadowOf(next).getOptionsMenu().findItem(R.id.remove_ads));
    assertFalse(((NavigationView) next.findViewById(R.id.nav_view)).getMenu().findItem(R.id.spacer_1).isVisible());
    assertEquals(0, ((ViewGroup) openFirstRecipe(next).get().findViewById(R.id.layad)).getChildCount());
  }

  @Test
  public void removeAdsOutsideThePlayStoreIsUnavailable() {
    HomeActivity home = TestSupport.startHome();
    // The spacer is visible while ads are on, unlike the premium case.
    assertTrue(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.spacer_1).isVisible());

    home.onOptionsItemSelected(shadowOf(home).getOptionsMenu().findItem(R.id.remove_ads));

    assertEquals(app.getString(R.string.in_app_purchasing_unavailable), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void ownedRemoveAdsIsReadOnResumeAndOtherItemsGrantNothing() throws Exception {
    fromStore();
    // A purchase of another item is reported but sets no premium and leaves the banner visible.
    grant("tip");
    ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
    TestSupport.idle();
    assertFalse(premium());
    assertEquals(View.VISIBLE, first.get().adView.getVisibility());
    first.get().finish();
    first.pause().stop().destroy();

    grant("remove_ads");
    HomeActivity home = TestSupport.startHome();
    // The remove_ads purchase owned before this start sets premium, hides the banner and shows one
    // success toast.
    assertTrue(premium());
    assertEquals(View.GONE, home.adView.getVisibility());
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void reviewPromptLeadsHappyUsersToTheStorePage() {
    // With a stored count of 4, the next focused start shows the review prompt, as the run counter
    // test shows.
    setRunCount(4);
    HomeActivity home = startAndWait(true);

    ShadowDialog.getLatestDialog().findViewById(R.id.happy_button).performClick();
    press(BUTTON_POSITIVE);

    assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(home).getNextStartedActivity().getData());
    // The count jumps to 10, and at 10 no further prompt appears.
    assertEquals(10, pref("pref_app_run_count"));
  }

  @Test
  public void sadUsersGetAnEmailAndEveryAnswerEndsThePrompt() {
    setRunCount(4);
    HomeActivity home = startAndWait(true);
    Dialog prompt = ShadowDialog.getLatestDialog();
    View happy = prompt.findViewById(R.id.happy_button);
    View sad = prompt.findViewById(R.id.sad_button);

    sad.performClick();
    press(BUTTON_POSITIVE);
    Intent chooser = shadowOf(home).getNextStartedActivity();
    // Sad then positive opens a chooser around a mail intent whose subject is "RE: " plus the
    // package name.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertArrayEquals(new String[] {"support@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("RE: " + pkg, mail.getStringExtra(Intent.EXTRA_SUBJECT));

    for (View face : new View[] {happy, sad}) {
      // Answer 0 stands for cancelling the follow-up dialog; every answer from either face sets
      // the count to 10.
      for (int answer : new int[] {BUTTON_NEGATIVE, BUTTON_NEUTRAL, 0}) {
        setRunCount(4);
        face.performClick();
        if (answer == 0) {
          ShadowDialog.getLatestDialog().cancel();
          TestSupport.idle();
        } else {
          press(answer);
        }
        assertEquals(10, pref("pref_app_run_count"));
      }
    }

    setRunCount(4);
    // With activity checks on, only the added browser resolves, so happy then positive opens the
    // store web page for the package instead.
    shadowOf(app).checkActivities(true);
    ResolveInfo web = new ResolveInfo();
    web.activityInfo = new ActivityInfo();
    web.activityInfo.packageName = "browser";
    web.activityInfo.name = "Browser";
    String page = "https://play.google.com/store/apps/details?id=" + pkg;
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), web);
    happy.performClick();
    press(BUTTON_POSITIVE);
    assertEquals(Uri.parse(page), shadowOf(home).getNextStartedActivity().getData());
  }

  @Test
  public void runCounterCountsToFourAndPromptsOnlyWithFocus() {
    for (int start = 1; start <= 4; start++) {
      startAndWait(true);
      // Each focused start adds one, from 1 up to 4, and shows no prompt yet.
      assertEquals(start, pref("pref_app_run_count"));
    }
    assertEquals(0, prompts());
    // The count stays at 4 through both later starts; only the focused one shows the prompt.
    startAndWait(false);
    assertEquals(0, prompts());
    startAndWait(true);
    assertEquals(1, prompts());
    assertEquals(4, pref("pref_app_run_count"));

    setRunCount(10);
    startAndWait(true);
    assertEquals(1, prompts());
    // At 10, a focused start neither prompts again nor changes the count.
    assertEquals(10, pref("pref_app_run_count"));
  }

  @Test
  public void drawerAboutShowsNameAndVersion() {
    HomeActivity home = TestSupport.startHome();
    TestSupport.tapDrawerItem(home, "About");

    AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
        shadowOf(home).getNextStartedActivity()).setup().get();

    assertEquals("Slow Cooker Recipes", ((TextView) about.findViewById(R.id.about_name_text_view)).getText().toString());
    assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version_text_view)).getText().toString());
  }

  @Test
  public void installReferrerIsReadOnStartAndTheConnectionEnded() throws Exception {
    fromStore();
    HomeActivity home = TestSupport.startHome();

    // referrerClient is private, so reflection reads it; a client that is no longer ready means
    // the connection was ended after the referrer was logged under the Answers tag.
    Field field = BaseActivity.class.getDeclaredField("referrerClient");
    field.setAccessible(true);
    assertFalse(((InstallReferrerClient) field.get(home)).isReady());
    assertTrue(ShadowLog.getLogsForTag("Answers").stream()
        .anyMatch(log -> log.msg.contains("Install Referrer=utm_source=google-play")));
  }
}
