/*
 * Base screen for the app's activities that combines a navigation drawer, an options menu, ads,
 * in-app purchase of ad removal, EU ad consent, a rate-or-feedback prompt and install-referrer
 * logging. onCreate reads the premium flag, consent choice and run count from AppPreferences,
 * opens the install-referrer connection and, for non-premium users, picks a billing platform and
 * builds the interstitial and banner. The banner goes into the subclass-provided adViewHolder when
 * the holder exists and the view has no parent; it is detached in onPause and re-attached in
 * onResume once an ad has loaded. The consent result sets personalAds, which decides whether each
 * ad request carries the non-personalized extras. A purchase callback flips isPremium, and the
 * next onResume then tears the ads down.
 */
package uk.co.dravenix.base;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.design.widget.NavigationView;
import android.support.transition.Slide;
import android.support.transition.TransitionManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import es.dmoral.toasty.Toasty;

import uk.co.dravenix.base.billing.play.BillingHelper;
import uk.co.dravenix.base.util.AppPreferences;
import uk.co.dravenix.base.util.Logger;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Currency;
import java.util.List;

import static uk.co.dravenix.base.util.Logger.logDebug;

/**
 * Subclasses provide the drawer views, adViewHolder and screen content. buildAds already runs
 * inside super.onCreate, usually before a subclass has set adViewHolder, so the banner is attached
 * later, from onAdLoaded or from onResume once adLoaded is true.
 */
public abstract class BaseActivity extends AppCompatActivity implements InstallReferrerStateListener
{
    protected NavigationView navigationView;
    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout drawerLayout;

    /**
     * Container the banner is added to. When it is null, attachAdView only logs and the banner
     * stays detached.
     */
    protected LinearLayout adViewHolder;
    protected AdView adView;
    protected String screenTitle;
    protected AppPreferences settings;
    /**
     * Read from preferences in onCreate and set to true or false by IapListener. When true,
     * onResume destroys the banner and drops the interstitial.
     */
    protected boolean isPremium;

    /**
     * 1 means Play billing is set up and billing is non-null. 0 means purchases are unavailable
     * and startRemoveAdsPurchase only shows an error toast.
     */
    protected int iapPlatform = 0;

    private BillingHelper billing;

    protected InterstitialAd interstitialAd;
    private ConsentForm consentForm;
    /**
     * Starts true and is set by the consent callbacks. When false, banner and interstitial
     * requests carry the non-personalized extras bundle.
     */
    private boolean personalAds = true;

    /**
     * Counts interstitial load failures since the last successful load. It caps automatic retries
     * at two and is reset to 0 in onAdLoaded.
     */
    private int interstitialFailCount = 0;
    /**
     * Subclasses can set this to false to stop both building and requesting interstitials.
     */
    protected boolean interstitialEnabled = true;
    /**
     * True after the banner's onAdLoaded and false after a failed load. onResume re-attaches the
     * banner only when this is set, because onPause removes it from its parent.
     */
    private boolean adLoaded = false;


    /**
     * Kept so happyClick and sadClick can dismiss the first prompt before opening their follow-up
     * dialog.
     */
    private MaterialDialog helpDialog;
    /**
     * Created only when the review prompt is scheduled. onDestroy clears it so the delayed
     * runnable cannot fire after the activity is gone.
     */
    private Handler handler;

    /**
     * Opened in onCreate and closed at the end of onInstallReferrerSetupFinished, whatever
     * response code arrives.
     */
    private InstallReferrerClient referrerClient;

    protected abstract void initContent();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Preferences must be loaded first, because every later step reads the premium flag,
        // consent status or run count from them.
        settings = AppPreferences.getInstance();

        isPremium = settings.isPremiumIn(this);

        // Check consent status
        savedConsentStatus = settings.getConsentStatus(this);

        Logger.LogHelper.info("btest");
        logDebug("SavedConsentStatus = " + savedConsentStatus);
        logDebug("SavedIsPremium = " + isPremium);
        // 1 is the stored code for non-personalized consent, as written by the consent callbacks.
        // The earlier choice applies to ads built below, before the asynchronous consent check in
        // onResume returns.
        if (savedConsentStatus == 1)
        {
            personalAds = false; //Previously saved as non personalized, don't show personal ads
        }

        try
        {
            // Any failure while building or connecting is logged to Crashlytics and otherwise
            // ignored, so referrer tracking never stops the screen from opening.
            referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(this);
        }
        catch (Exception e1)
        {
            Crashlytics.logException(e1);
        }


        // Only set up purchasing and ads for non premium users
        if (!isPremium)
        {
            // Billing must be chosen before ads are built. Premium users get neither, and onResume
            // also removes any ads left from earlier in the session.
            initIapPlatform();

            buildAds();
        }
        // --- Set Up Review Prompt Counter ---
        int runCount = settings.getRunCount(this);

        // Launches 0 to 3 increment the stored count. At 4 the prompt is scheduled and the count
        // is not incremented, so it returns on every launch until a dialog button or a cancel sets
        // it to 10. The value 10 matches neither branch, so the prompt stops for good.
        if (runCount == 4)
        {
            handler = new Handler();
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // When the activity has lost focus, for example because another dialog is open
                    // or the user has left, the prompt is skipped on this launch and comes back on
                    // the next one.
                    if (hasWindowFocus())
                    {
                        showHappySadDialog();
                    }
                }
            };

            // Shows the prompt 15 seconds (15000 ms) after creation.
            handler.postDelayed(runnable, 15000);
        }
        else if (runCount < 4)
        {
            settings.setRunCount(runCount + 1);
        }

    }

    private void initIapPlatform()
    {
        // Only an install from the Play Store package enables Play billing. Every other installer,
        // including a null installer for sideloaded builds, gives platform 0, and that value is
        // sent to Answers.
        if (detectInstallerPlatform() == 1)
        {
            iapPlatform = 1;
            initBilling();
            Answers.getInstance().logCustom(new CustomEvent("IAP Platform").putCustomAttribute("Platform", 1));
        }
        else
        {
            iapPlatform = 0;
            Answers.getInstance().logCustom(new CustomEvent("IAP Platform").putCustomAttribute("Platform", 0));
        }
    }


    private int detectInstallerPlatform()
    {
        int platform = 0;

        // This can return null. The constant-first equals below then returns false, and the result
        // stays 0.
        String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
        if ("com.android.vending".equals(installerPackageName))
        {
            //Installed from Google Play
            platform = 1;
        }
        return platform;
    }

    private void initBilling()
    {
        logDebug("IAP: Getting Billing Instance");
        // The helper gets IapListener, so purchase results come back through onPurchasesUpdated,
        // which changes premium state.
        billing = new BillingHelper(this, new IapListener());
    }

    protected void startRemoveAdsPurchase()
    {
        if (iapPlatform == 1)
        {
            try
            {
                // The product id "remove_ads" must match the SKU checked in
                // IapListener.onPurchasesUpdated, because that check is where premium is granted.
                billing.launchPurchaseFlow("remove_ads", "inapp", this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Crashlytics.logException(e);
                // If launching the flow fails, the exception is logged and the user sees the same
                // error toast shown when billing is unavailable.
                Toasty.error(this, getString(R.string.in_app_purchasing_unavailable), Toast.LENGTH_SHORT, true).show();
            }
        }
        else
        {
            Toasty.error(this, getString(R.string.in_app_purchasing_unavailable), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Set up the navigation drawer toggle
     */
    protected void setupDrawer()
    {
        // drawerLayout must be set by the subclass before this call, otherwise the listener
        // registration below fails. Opening or closing the drawer invalidates the options menu,
        // which reruns onPrepareOptionsMenu.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close)
        {

            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();

            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle); //adds the toggle to the drawerLayout
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The null check is needed because screens that never call setupDrawer have no toggle.
        if (drawerToggle != null) drawerToggle.syncState();

    }

    //If Drawer is visible back button will close drawer
    @Override
    public void onBackPressed()
    {
        // The null check lets screens without a drawer keep the default back behaviour.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
        {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //Remove Ads if premium
        if (!isPremium)
        {
            // Consent is refreshed on every resume of a non-premium screen. A changed answer
            // reloads the banner with the right personalization.
            checkEuConsent();
            //Start Billing - Google
            if (iapPlatform == 1 && billing != null)
            {
                // The helper is asked to connect again when it reports connection state 0, so
                // billing can be restored after the activity returns to the foreground.
                if (billing.getConnectionState() == 0)
                {
                    billing.connect();
                }
            }
            // Puts back the banner that onPause removed, but only when an ad has already been
            // delivered.
            if (adLoaded)
            {
                attachAdView();
            }
        }
        else
        {
            // A purchase in this session only hid the banner (see IapListener), so the view is
            // fully removed and destroyed here. It is set to null so later calls to attachAdView
            // or loadBannerAd do nothing.
            if (adView != null)
            {
                adView.pause();
                adView.setVisibility(View.GONE);
                if (adView.getParent() != null)
                {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adView.destroy();
                adView = null;
            }
            if (interstitialAd != null)
            {
                interstitialAd = null;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Activate the navigation drawer toggle
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        // The item id is the same one onPrepareOptionsMenu removes for premium users.
        if (item.getItemId() == R.id.remove_ads)
        {
            startRemoveAdsPurchase();
            Answers.getInstance().logCustom(new CustomEvent("Navigation").putCustomAttribute("Activity/Fragment", "Menu Remove Ads"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The removal is repeated each time the menu is prepared, so the item disappears after
        // invalidateOptionsMenu runs following a purchase. Returning true keeps the menu
        // displayed.
        if (isPremium)
        {
            menu.removeItem(R.id.remove_ads);
        }
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // iapPlatform is set to 1 only together with initBilling, so billing is non-null here.
        if (iapPlatform == 1)
        {
            billing.dispose();
        }
        //Destroy Ad
        if (adView != null)
        {
            adView.destroy();
        }

        //Remove callbacks of the review prompt timer
        if (handler != null)
        {
            // Passing null removes every pending callback and message, including the delayed
            // review prompt.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        //Detach Ad
        if (adView != null)
        {
            // Detaching here gives the view no parent on return, which attachAdView requires
            // before it adds the banner again.
            if (adView.getParent() != null)
            {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }

    }


    private void showHappySadDialog()
    {
        // helpDialog is stored so whichever button the dialog's layout routes to can dismiss it
        // before the next dialog appears.
        helpDialog = new MaterialDialog.Builder(this)
                .title(R.string.how_we_do)
                .customView(R.layout.dialog_happy_sad, false)
                .show();

    }

    /**
     * This uses the public void method taking a View that a layout onClick attribute needs.
     */
    @SuppressWarnings("unused")
    public void happyClick(View v)
    {
        Answers.getInstance().logCustom(new CustomEvent("Happy Sad Dialog").putCustomAttribute("happy", "Yes"));
        logDebug("Happy Click!");
        //If the dialog is showing, lets close it
        if (helpDialog != null && helpDialog.isShowing())
        {
            helpDialog.dismiss();
        }
        new MaterialDialog.Builder(this)
                .title(R.string.leave_feedback) //Title String
                .content(R.string.leave_feedback_message) //Body String
                .positiveText(R.string.ok)
                .neutralText(R.string.not_right_now)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        // Setting the run count to 10 in every branch and on cancel ensures the
                        // prompt never appears again, whatever the user answers.
                        settings.setRunCountIn(BaseActivity.this, 10);

                        String packageName = getPackageName();
                        try
                        {
                            // The market URI opens the store app. When no activity handles it, the
                            // catch opens the same listing as a web page and logs the exception.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        }
                        catch (ActivityNotFoundException anfe)
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            Crashlytics.logException(anfe);
                        }
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        settings.setRunCountIn(BaseActivity.this, 10);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        logDebug("OnCanceled");
                        settings.setRunCountIn(BaseActivity.this, 10);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        settings.setRunCountIn(BaseActivity.this, 10);
                    }
                })
                .show();
    }

    @SuppressWarnings("unused")
    public void sadClick(View v)
    {
        Answers.getInstance().logCustom(new CustomEvent("Happy Sad Dialog").putCustomAttribute("happy", "No"));
        logDebug("Sad Click :(");
        if (helpDialog != null && helpDialog.isShowing())
        {
            helpDialog.dismiss();
        }
        // Final so the anonymous positive callback can use it in the email subject.
        final String packageName = getPackageName();
        new MaterialDialog.Builder(this)
                .title(R.string.suggestions)
                .content(R.string.email_feedback)
                .positiveText(R.string.ok)
                .neutralText(R.string.not_right_now)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        settings.setRunCountIn(BaseActivity.this, 10);

                        // Opens a chooser of apps that handle the message/rfc822 type, prefilled
                        // with the support address and a subject built from the package name.
                        ShareCompat.IntentBuilder.from(BaseActivity.this)
                                .setType("message/rfc822")
                                .addEmailTo("support@feedback.example")
                                .setSubject("RE: " + packageName)
                                .startChooser();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        settings.setRunCountIn(BaseActivity.this, 10);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        logDebug("OnCanceled");
                        settings.setRunCountIn(BaseActivity.this, 10);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        settings.setRunCountIn(BaseActivity.this, 10);
                    }
                })
                .show();

    }


    /////////////////////////////////////////////////////////
// Listener Classes
/////////////////////////////////////////////////////////

    private class IapListener implements BillingHelper.BillingListener
    {

        /**
         * Only logged. Purchases arrive through onPurchasesUpdated.
         */
        @Override
        public void onClientSetupFinished()
        {
            logDebug("IAP: ClientSetupFinished!");
        }

        /**
         * The purchases are processed in order, and each one overwrites isPremium and the stored
         * flag. A "remove_ads" entry grants premium, and any other SKU clears it, so the last
         * entry decides. An empty list changes nothing.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases)
        {
            for (Purchase purchase : purchases)
            {

                if (purchase.getSku().equals("remove_ads"))
                {
                    // The toast and the Answers purchase event with its fixed price and currency
                    // fire only on the transition into premium, not when an existing purchase is
                    // reported again.
                    if (!isPremium) //Only alert the user if they weren't already premium
                    {
                        //Build a toast to let the user know the purchase was successful
                        String message = getString(R.string.in_app_purchasing_success);
                        Toasty.success(BaseActivity.this, message, Toast.LENGTH_SHORT, true).show();

                        // Log the purchase
                        Answers.getInstance().logPurchase(new PurchaseEvent()
                                .putItemPrice(BigDecimal.valueOf(2.40))
                                .putCurrency(Currency.getInstance("GBP"))
                                .putItemName("Remove Ads")
                                .putItemId("remove_ads")
                                .putSuccess(true));
                    }
                    isPremium = true; //Grant premium
                    settings.setPremiumIn(BaseActivity.this, true);
                    logDebug("IAP: We Got Premium!");

                    //Remove Ads
                    if (adView != null)
                    {
                        // The banner is only paused and hidden here. onResume's premium branch
                        // destroys it and removes the interstitial.
                        adView.pause();
                        adView.setVisibility(View.GONE); //Hide AdView
                    }
                }
                else
                {
                    isPremium = false;
                    settings.setPremiumIn(BaseActivity.this, false);
                }
            }
        }
    }

    /**
     * SavedConsentStatus = Saved data for the user's choice on EU personalised ads.
     * When it's set to NON_PERSONALIZED (1), we need to make sure we only show non personalized ads
     */
    private int savedConsentStatus;

    private void checkEuConsent()
    {
        logDebug("EU Consent: checking status");
        // The consent SDK call is asynchronous. Results come back through the listener below, so
        // personalAds may change after ads were first built in onCreate.
        final ConsentInformation consentInformation = ConsentInformation.getInstance(BaseActivity.this);
        String[] publisherIds = {getString(R.string.admob_publisher_id)};
        consentInformation.addTestDevice(getString(R.string.consent_sdk_test_device));
        // Asks the consent SDK for the user's current status for the publisher id from resources,
        // answered through the listener below.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener()
        {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus)
            {
                switch (consentStatus)
                {
                    case PERSONALIZED:
                        logDebug("EU Consent: granted");
                        personalAds = true;

                        // The banner is reloaded and the status saved only when the answer differs
                        // from the stored code. For example, with a stored 0 a PERSONALIZED reply
                        // loads the banner and saves 2, and later resumes that get PERSONALIZED
                        // again do nothing.
                        if (savedConsentStatus != 2)
                        {
                            logDebug("SavedConsentStatus = " + savedConsentStatus);
                            logDebug("consentStatus.ordinal = " + consentStatus.ordinal());
                            loadBannerAd();
                            settings.setConsentStatus(BaseActivity.this, 2);
                            savedConsentStatus = 2;
                        }
                        break;
                    case NON_PERSONALIZED:
                        //In some circumstances a user is not required to accept consent from eu depending on their location or age
                        if (ConsentInformation.getInstance(BaseActivity.this).isRequestLocationInEeaOrUnknown()) //is in eu
                        {
                            personalAds = false;
                            logDebug("EU Consent: not granted & user IN eu");

                        }
                        else //not in eu
                        {
                            logDebug("EU Consent: not granted & user NOT IN eu");
                            personalAds = true;
                        }

                        // The same change check as above, with stored code 1 for the
                        // non-personalized result.
                        if (savedConsentStatus != 1)
                        {
                            logDebug("SavedConsentStatus = " + savedConsentStatus);
                            logDebug("consentStatus.ordinal = " + consentStatus.ordinal());
                            loadBannerAd();
                            settings.setConsentStatus(BaseActivity.this, 1);
                            savedConsentStatus = 1;
                        }
                        break;
                    // Any other status, such as UNKNOWN, opens the consent form, and its listener
                    // settles personalAds.
                    default:
                        logDebug("EU Consent: unknown. showing consent form");
                        showConsentForm();
                        break;
                }
                logDebug("EU Consent: status- " + consentStatus);
                Answers.getInstance().logCustom(new CustomEvent("Initial EU Consent").putCustomAttribute("Consent Status", consentStatus.name()));
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription)
            {
                // On failure personalAds and the stored status keep their previous values.
                logDebug("EU Consent: error getting info- " + errorDescription);
            }
        });

    }

    private void showConsentForm()
    {
        URL privacyUrl = null;
        try
        {
            // A malformed privacy URL from resources is logged and no form is shown, so consent
            // stays unresolved until the next onResume.
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        }
        catch (MalformedURLException e)
        {
            Crashlytics.logException(e);
        }
        if (privacyUrl != null)
        {
            // The form offers personalized ads, non-personalized ads and an ad-free option. The
            // ad-free choice leads to the purchase flow in onConsentFormClosed.
            consentForm = new ConsentForm.Builder(this, privacyUrl)
                    .withListener(new ConsentListener())
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();

            try
            {
                // load() only starts loading. The form is shown from onConsentFormLoaded, and a
                // load failure reaches onConsentFormError.
                consentForm.load();
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }
        }
    }

    private class ConsentListener extends ConsentFormListener
    {

        @Override
        public void onConsentFormLoaded()
        {
            try
            {
                // The form loads asynchronously, so showing it after the activity began finishing
                // is skipped. Any exception from show is printed and swallowed.
                if (!isFinishing())
                {
                    consentForm.show();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            logDebug("Consent Form: loaded");
        }

        @Override
        public void onConsentFormError(String s)
        {
            logDebug("Consent Form: error- " + s);
            Answers.getInstance().logCustom(new CustomEvent("EU Consent Form Error").putCustomAttribute("Error Cause", s));
        }

        @Override
        public void onConsentFormOpened()
        {
            logDebug("Consent Form: displayed");
        }

        @Override
        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree)
        {
            logDebug("Consent Form: closed");

            // When the user chose an ad-free option, no consent status is stored and the purchase
            // flow starts instead.
            if (!userPrefersAdFree)
            {
                // Stores the answer in the consent SDK so the next requestConsentInfoUpdate in
                // onResume reports it rather than UNKNOWN.
                ConsentInformation.getInstance(BaseActivity.this).setConsentStatus(consentStatus);
                // An int rather than a boolean so it can be logged as a numeric Answers attribute
                // below.
                int userInEu = 0;
                if (ConsentInformation.getInstance(BaseActivity.this).isRequestLocationInEeaOrUnknown()) //is in eu
                {
                    userInEu = 1;
                }
                switch (consentStatus)
                {
                    case NON_PERSONALIZED:
                        //In some circumstances a user is not required to accept consent from eu depending on their location or age

                        if (userInEu == 1)
                        {
                            personalAds = false;
                            logDebug("EU Form: not granted & user IN eu");

                        }
                        else
                        {
                            personalAds = true;
                            logDebug("EU Form: not granted & user NOT IN eu");

                        }
                        // Reloads the banner so the personalAds value set above applies straight
                        // away, and stores code 1 for future launches.
                        loadBannerAd();
                        settings.setConsentStatus(BaseActivity.this, 1);
                        break;
                    // Covers PERSONALIZED and any other status. Both enable personalized ads and
                    // store code 2.
                    default:
                        personalAds = true;
                        logDebug("EU Form: granted or unknown");
                        loadBannerAd();
                        settings.setConsentStatus(BaseActivity.this, 2);
                        break;
                }
                Answers.getInstance().logCustom(new CustomEvent("EU Consent Form Closed").putCustomAttribute("Consent Status", consentStatus.name()).putCustomAttribute("User in EU", userInEu));
            }
            else //User prefers the ad free option

            {
                startRemoveAdsPurchase();
            }

        }

    }


    /////////////////////////////////////////////////////////
// Ads
/////////////////////////////////////////////////////////


    private void buildAdView()
    {
        logDebug("BaseActivity: buildAdView called");
        // The view is created only once per activity, with its layout, listener and first attach
        // attempt. Later calls only prepare it and request a new ad.
        if (adView == null)
        {
            logDebug("BaseActivity: adview null, building new adview");
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.admob_smart_banner_id));

            //Setup the layout params
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Bottom and horizontally centred within the LinearLayout holder, filling its width.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            adView.setLayoutParams(params);

            adView.setAdListener(new AdListener() //Ad Listener
            {
                @Override
                public void onAdLoaded() // Ad successfully loaded
                {
                    logDebug("AdListener: Ad loaded successfully");
                    // Records the load for onResume and attaches the view. The attach is skipped
                    // when onPause already ran and the holder is missing, or when the user is
                    // premium.
                    adLoaded = true;
                    attachAdView();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) // Ad request has failed
                {
                    Answers.getInstance().logCustom(new CustomEvent("Banner Ad Failed To Load").putCustomAttribute("Error Code", errorCode));
                    // Clears the flag so onResume does not re-attach a banner that has no ad. The
                    // error code is logged for the four known codes, and any other code only
                    // reaches Answers.
                    adLoaded = false;
                    switch (errorCode)
                    {
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            logDebug("Banner AdListener: failedToLoad: Invalid Request");
                            break;
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            logDebug("Banner AdListener: failedToLoad: Internal Error");
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            logDebug("Banner AdListener: failedToLoad: Network Error");
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            logDebug("Banner AdListener: failedToLoad: No Fill");
                            break;
                    }
                }

                @Override
                public void onAdClosed()
                {
                }

                @Override
                public void onAdOpened() // User clicked on the Ad
                {
                    Answers.getInstance().logCustom(new CustomEvent("Banner Ad Clicked"));
                    logDebug("AdListener: Ad clicked");
                }

                @Override
                public void onAdLeftApplication()
                {
                }
            });

            //We've created the adView and if the ad holder is set
            if (adViewHolder != null)
            {
                //Then attach the ad
                Logger.LogHelper.debug("BaseActivity", "mAdviewHolder not null. ataching view");
                // Attaching before any ad has loaded adds the empty view to the holder, and it
                // fills in when the request succeeds.
                attachAdView();
            }
            else
            {
                Logger.LogHelper.debug("BaseActivity", "mAdviewHolder not null. ataching view");
            }

        }
        //Load/ reload the adview
        if (adView != null)
        {
            //Prepare the adview for ads
            AdViewHelper.prepare(adView);
            // Request a banner ad.
            try
            {
                logDebug("BaseActivity: starting new ad request");
                // An IllegalStateException from the request is logged to Crashlytics instead of
                // propagating out of onCreate.
                loadBannerAd();
            }
            catch (IllegalStateException ise)
            {
                Crashlytics.logException(ise);
            }
        }
    }

    /**
     * Also called from the consent callbacks to replace the current banner with one built for the
     * updated personalAds value.
     */
    private void loadBannerAd()
    {
        AdRequest adRequest;

        if (personalAds)
        {
            logDebug("Building personal ad");
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.admob_test_device_id_mobile))
                    .addTestDevice(getString(R.string.admob_test_device_id_tab_7))
                    .addTestDevice(getString(R.string.admob_test_device_id_tab_10))
                    .build();
        }
        else
        {
            logDebug("Building non personal ad");
            Bundle extras = new Bundle();
            // The string extra is attached through AdMobAdapter as network extras, marking this
            // request as non-personalized.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.admob_test_device_id_mobile))
                    .addTestDevice(getString(R.string.admob_test_device_id_tab_7))
                    .addTestDevice(getString(R.string.admob_test_device_id_tab_10))
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        // The null check is needed because a consent callback can arrive after the premium branch
        // of onResume destroyed and cleared the view.
        if (adView != null)
        {
            adView.loadAd(adRequest);
        }
    }

    private void buildInterstitial()
    {
        // The interstitial and its listener are built once. When disabled, the field stays null
        // and requestInterstitial does nothing.
        if (interstitialAd == null && interstitialEnabled)
        {
            //Create a new interstitial and set its listener
            logDebug("Build Interstitial: null, building new Ad");
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    // Starts loading the next interstitial as soon as the shown one is closed.
                    // Opening and leaving the app also request one, and requestInterstitial's
                    // guard drops the repeats.
                    requestInterstitial();
                    logDebug("Build Interstitial: Ad Closed");
                }

                @Override
                public void onAdFailedToLoad(int i)
                {
                    super.onAdFailedToLoad(i);
                    logDebug("Build Interstitial: Ad Failed To Load: " + i);
                    // Allows two automatic retries. For example, the first failure raises the
                    // count from 0 to 1 and retries, the second raises it to 2 and retries, and
                    // the third stops until a successful load resets the count.
                    if (interstitialFailCount < 2)
                    {
                        interstitialFailCount++;
                        requestInterstitial();
                    }
                }

                @Override
                public void onAdLeftApplication()
                {
                    super.onAdLeftApplication();
                    requestInterstitial();
                }

                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();
                    requestInterstitial();
                    logDebug("Build Interstitial: Ad Open");
                }

                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    interstitialFailCount = 0;
                    logDebug("Build Interstitial: Ad Loaded");
                }
            });
        }

        // Runs on every call, not only when the ad is first built, so calling this again asks for
        // a fresh ad when none is loaded or loading.
        requestInterstitial();

    }

    private void requestInterstitial()
    {
        logDebug("Request New Interstitial: ");
        if (interstitialAd != null && interstitialEnabled)
        {
            // Prevents overlapping requests and never replaces an ad that is ready but not yet
            // shown.
            if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) // If we don't have an interstitial Ad and aren't currently loading one
            {
                AdRequest adRequest;
                // The same personalization rule as loadBannerAd, with the branches in the opposite
                // order.
                if (!personalAds)
                {
                    logDebug("Building non personal interstitial ad");
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.admob_test_device_id_mobile))
                            .addTestDevice(getString(R.string.admob_test_device_id_tab_7))
                            .addTestDevice(getString(R.string.admob_test_device_id_tab_10))
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                }
                else
                {
                    logDebug("Building personal interstitial ad");
                    adRequest = new AdRequest.Builder()
                            .addTestDevice(getString(R.string.admob_test_device_id_mobile))
                            .addTestDevice(getString(R.string.admob_test_device_id_tab_7))
                            .addTestDevice(getString(R.string.admob_test_device_id_tab_10))
                            .build();
                }

                logDebug("Request New Interstitial: loading adRequest");
                interstitialAd.loadAd(adRequest);
            }
            logDebug("Request New Interstitial: loaded or isLoading");
        }
    }

    /*
 * called when the InstallReferrerClient connection setup finishes
 */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode)
    {
        switch (responseCode)
        {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try
                {
                    logDebug("InstallReferrer connected");
                    // The referrer string is sent to Answers. A RemoteException from the service
                    // is only printed.
                    ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                    Answers.getInstance().logCustom(new CustomEvent("Install Referrer Service").putCustomAttribute("Install Referrer", referrerDetails.getInstallReferrer()));
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                logDebug("InstallReferrer not supported");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                logDebug("Unable to connect to the service");
                break;
            default:
                logDebug("responseCode not found.");
        }
        // The connection is closed after any response code, so the referrer is read at most once
        // per onCreate.
        referrerClient.endConnection();
    }

    /**
     * A disconnect triggers no reconnect.
     */
    @Override
    public void onInstallReferrerServiceDisconnected()
    {
    }


    /**
     * Builds the ads and attaches them to the correct positions with the layout
     */
    protected void buildAds()
    {
        // Remove Ads if premium
        if (!isPremium)
        {
            logDebug("Build All Ads");
            // The interstitial is built first. Subclasses that clear interstitialEnabled before
            // this runs get only the banner.
            if (interstitialEnabled)
            {
                buildInterstitial();
            }
            buildAdView();
        }
    }

    private void attachAdView()
    {
        // Premium users never get the banner attached, even from a late onAdLoaded callback.
        if (!isPremium && adViewHolder != null)
        {
            // A view can have only one parent. The parent check prevents a second add, which
            // Android rejects with an exception, when onAdLoaded and onResume both try to attach.
            if (adView != null && adView.getParent() == null)
            {
                //Make the ad view appear animated
                Slide bottomSlide = new Slide(Gravity.BOTTOM);
                // Animates the holder's layout change so the banner slides up from the bottom over
                // 700 ms.
                bottomSlide.setDuration(700L);
                TransitionManager.beginDelayedTransition(adViewHolder, bottomSlide);
                adViewHolder.addView(adView);
            }
            else
            {
                logDebug("attachAdView: mAdview already has a parent");
            }
        }
        else
        {
            logDebug("attachAdView: mAdViewHolder was null or premium");
        }
    }


}
