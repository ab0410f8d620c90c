// Stand-in for the app store's billing service, which cannot be reached here. It answers as for a
// user who has paid for nothing: setup succeeds, the inventory holds no purchase and a purchase
// flow finishes as failed. Every callback runs at once, within the call that asks for it.
package com.lannera.center.seven.minute.workout.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public interface SetupFinishedListener {
        void onSetupFinished(PurchaseResult result);
    }

    public interface InventoryListener {
        void onInventoryReceived(PurchaseResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(PurchaseResult result, Purchase purchase);
    }

    private static final Set<String> owned = new HashSet<>();

    /**
     * For tests only; no app code calls it. Makes exactly the given products owned, as if the user
     * had bought them (no argument: none): the inventory then holds them and a purchase flow for
     * one of them finishes as bought.
     */
    public static void setOwnedForTest(String... skus) {
        owned.clear();
        owned.addAll(Arrays.asList(skus));
    }

    public BillingClient(Context context, String base64PublicKey) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new PurchaseResult(true));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, InventoryListener listener) {
        listener.onInventoryReceived(new PurchaseResult(true), new Inventory(owned));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String developerPayload) {
        if (owned.contains(sku))
            listener.onPurchaseFinished(new PurchaseResult(true), new Purchase(sku));
        else
            listener.onPurchaseFinished(new PurchaseResult(false), null);
    }

    /** No purchase screen is ever started, so no result is ever this client's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
