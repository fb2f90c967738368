package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's BillingClient (not the real library): nobody pays here. Nothing is
 * owned unless a test calls grantPurchaseForTest; a purchase flow otherwise ends as USER_CANCELED.
 */
public class BillingClient {

    /** Response codes. */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponse() {
        }
    }

    /** Sku types. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final List<BillingClient> CLIENTS = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: owns the purchase and reports it (OK) to every built client not ended. */
    public static void grantPurchaseForTest(Purchase purchase) {
        OWNED.add(purchase);
        List<Purchase> purchases = Collections.singletonList(purchase);
        for (BillingClient client : new ArrayList<>(CLIENTS)) {
            if (client.listener != null) {
                client.listener.onPurchasesUpdated(BillingResponse.OK, purchases);
            }
        }
    }

    /** For tests only: owns nothing again, and forgets the clients built by earlier tests. */
    public static void clearPurchasesForTest() {
        OWNED.clear();
        CLIENTS.clear();
    }

    /** Reports onBillingSetupFinished(OK) through the main Looper. */
    public void startConnection(final BillingClientStateListener stateListener) {
        ended = false;
        if (!CLIENTS.contains(this)) {
            CLIENTS.add(this);
        }
        // Always OK on a later main-Looper turn; the library binds Play's billing service and can
        // fail.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
        CLIENTS.remove(this);
    }

    public boolean isReady() {
        return ready;
    }

    /** The purchases owned (empty unless a test granted one). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Ignores skuType, unlike the library, which returns only purchases of that type.
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(OWNED));
    }

    /** ITEM_ALREADY_OWNED when owned; otherwise OK, then USER_CANCELED through the main Looper. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase purchase : OWNED) {
            if (purchase.getSku().equals(params.getSku())) {
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        // No purchase screen opens: every flow ends as USER_CANCELED with a null list.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    /** Builds a BillingClient. */
    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            BillingClient client = new BillingClient(listener);
            CLIENTS.add(client);
            return client;
        }
    }
}
