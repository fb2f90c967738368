/*
 * Wraps the Play Billing client so that an activity can connect, start purchase flows and hear
 * about purchases through one listener. connect() marks the helper as connecting and starts the
 * connection. When set-up succeeds, the state becomes connected, the listener is told, and the
 * in-app purchases already owned are passed on through the same onPurchasesUpdated callback as new
 * ones. A failed set-up or a dropped service sets the state back to disconnected, as dispose()
 * does after ending the connection. connectionState is the only mutable field, written by connect,
 * dispose and the client callbacks.
 */
package uk.co.dravenix.base.billing.play;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import static uk.co.dravenix.base.util.Logger.logDebug;

/**
 * Wraps the Play Billing client: connects, reports the set-up and the owned and new purchases to
 * its listener, starts purchase flows and ends the connection.
 */
public class BillingHelper implements PurchasesUpdatedListener, BillingClientStateListener
{
    /**
     * These are the values getConnectionState() returns.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public interface BillingListener
    {
        void onClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final BillingClient billingClient;
    private final BillingListener listener;
    private int connectionState = STATE_DISCONNECTED;

    public BillingHelper(Activity activity, BillingListener listener)
    {
        this.listener = listener;
        // The helper registers itself as the purchases listener, so every purchase result passes
        // through onPurchasesUpdated below before it is forwarded.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
    }

    public void connect()
    {
        // Set before startConnection, so the state reads as connecting rather than disconnected
        // while set-up is under way.
        connectionState = STATE_CONNECTING;
        billingClient.startConnection(this);
    }

    public int getConnectionState()
    {
        return connectionState;
    }

    public void launchPurchaseFlow(String sku, String skuType, Activity activity)
    {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
        // The response code is only logged, and a failed launch is not reported to the listener.
        int responseCode = billingClient.launchBillingFlow(activity, params);
        logDebug("IAP: launchBillingFlow response " + responseCode);
    }

    public void dispose()
    {
        billingClient.endConnection();
        connectionState = STATE_DISCONNECTED;
    }

    @Override
    public void onBillingSetupFinished(int responseCode)
    {
        // On failure the listener hears nothing, so onClientSetupFinished is only called for a
        // usable connection.
        if (responseCode != BillingClient.BillingResponse.OK)
        {
            logDebug("IAP: setup failed " + responseCode);
            connectionState = STATE_DISCONNECTED;
            return;
        }
        connectionState = STATE_CONNECTED;
        listener.onClientSetupFinished();

        // Owned in-app purchases are reported right after set-up, so purchases made earlier reach
        // the listener without a new flow; subscriptions are not queried.
        Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (owned.getResponseCode() == BillingClient.BillingResponse.OK && owned.getPurchasesList() != null)
        {
            listener.onPurchasesUpdated(owned.getPurchasesList());
        }
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        connectionState = STATE_DISCONNECTED;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
    {
        // Cancelled or failed purchases, and an OK result with a null list, reach only the debug
        // log.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null)
        {
            listener.onPurchasesUpdated(purchases);
        }
        else
        {
            logDebug("IAP: purchases not updated " + responseCode);
        }
    }
}
