/*
 * Wraps an in-app billing client to sell two unlocks, ad removal and access to all lessons, and
 * keeps their state in the package-named preferences file. The constructor reads the stored flags.
 * Only if at least one unlock is missing does it create the client, start setup and, on success,
 * query the inventory so that earlier purchases are restored into preferences. The buy methods
 * either report an already-owned unlock at once or launch a purchase flow. Its outcome arrives in
 * the shared purchase listener, which commits the flag and then calls the listener the caller
 * registered. The host Activity must pass its activity results to onActivityResult for the client
 * to receive them.
 */
package com.lannera.center.seven.minute.workout.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.iab.BillingClient;
import com.lannera.center.seven.minute.workout.iab.Inventory;
import com.lannera.center.seven.minute.workout.iab.Purchase;
import com.lannera.center.seven.minute.workout.iab.PurchaseResult;

import java.util.ArrayList;

public class PurchaseManager {
    /**
     * Called once ad removal is owned, either at once from buyAdsRemoval or after a successful
     * purchase.
     */
    public interface AdsRemovedListener{
        void onAdsRemoved();
    }
    public interface AllLessonsListener{
        void onUnlocked();
    }
    private BillingClient billingClient;
    private Activity activity;
    private AdsRemovedListener adsRemovedListener;
    private AllLessonsListener allLessonsListener;
    /**
     * Mirrors the "show all lessons" preference; a purchase or inventory restore sets it to true,
     * and nothing in this class sets it back to false.
     */
    public boolean allLessonsShown = false;
    public PurchaseManager(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // AppUtils.initialized holds the "show ads" flag, which stays true until ad removal is
        // bought; the default of true means a fresh install shows ads.
        AppUtils.initialized = preferences.getBoolean("show ads",true);
        allLessonsShown = preferences.getBoolean("show all lessons",false);
        this.activity = activity;
        // When ads are already removed and all lessons are unlocked, setup is skipped and
        // billingClient stays null. Both buy methods return early in that state before touching
        // the client, and onActivityResult checks for null.
        if (!AppUtils.initialized && allLessonsShown)//only init google play if need
            return;
        try{
            billingClient = new BillingClient(activity,"YOUR_BASE64_ENCODED_PUBLIC_KEY");
            // Setup is asynchronous. inventoryListener is a field initializer, so it is assigned
            // before this constructor body runs and is non-null when the callback queries.
            billingClient.startSetup(new BillingClient.SetupFinishedListener() {
                @Override
                public void onSetupFinished(PurchaseResult result) {
                    try{
                        // When setup fails, no inventory query is made, so unlocks bought earlier
                        // are not restored from the store on this run.
                        if (!result.isSuccess())
                            return;
                        // Both product ids are queried together; the same strings are matched in
                        // the listeners and passed to launchPurchaseFlow.
                        ArrayList<String> skuLst = new ArrayList<>();
                        skuLst.add("home_workout_no_ads");
                        skuLst.add("home_workout_all_days");
                        billingClient.queryInventoryAsync(true,skuLst,inventoryListener);
                    }
                    catch (Exception e){

                    }

                }
            });
        }
        catch (Exception e){

        }
    }
    /**
     * Handles the result of either purchase flow. A failure, or no client, shows a toast. A
     * success is matched by SKU, and the flag is committed to preferences before the caller's
     * listener runs, so the listener can read the stored state.
     */
    private BillingClient.PurchaseFinishedListener purchaseListener = new BillingClient.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(PurchaseResult result, Purchase purchase) {
            if (billingClient == null || result.isFailure()) {
                showPurchaseFailed();
                return;
            }
            // A success with a null purchase or any other SKU changes nothing and shows no
            // message.
            if (result.isSuccess() && purchase != null && purchase.getSku().equals("home_workout_no_ads")){
                SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
                editor.putBoolean("show ads",false);
                editor.commit();
                AppUtils.initialized = false;
                if (adsRemovedListener!=null){
                    adsRemovedListener.onAdsRemoved();
                }
            }
            else if (result.isSuccess() && purchase != null && purchase.getSku().equals("home_workout_all_days")){
                allLessonsShown = true;
                SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
                editor.putBoolean("show all lessons",true);
                editor.commit();
                if (allLessonsListener!=null){
                    allLessonsListener.onUnlocked();
                }
            }
        }
    };
    /**
     * Restores owned unlocks after setup. Each owned SKU sets its flag just as a purchase would,
     * but no listener is called. Flags for unowned SKUs are left untouched, so nothing is ever
     * reset here.
     */
    private BillingClient.InventoryListener inventoryListener = new BillingClient.InventoryListener() {
        @Override
        public void onInventoryReceived(PurchaseResult result, Inventory inventory) {
            try{
                if (result.isFailure()) {
                    return;
                }
                if (inventory.hasPurchase("home_workout_no_ads")) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
                    editor.putBoolean("show ads",false);
                    editor.commit();
                    AppUtils.initialized = false;
                }
                if (inventory.hasPurchase("home_workout_all_days")){
                    allLessonsShown = true;
                    SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
                    editor.putBoolean("show all lessons",true);
                    editor.commit();
                }
            }
            catch (Exception ex){
                // A null inventory or a preference error ends up here, and any flag committed
                // before the exception stays written.
                ex.printStackTrace();
            }

        }
    };
    /**
     * Refreshes AppUtils.initialized from preferences without creating a billing client; an unset
     * key gives true.
     */
    public static void loadAdsSetting(Context context){
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        AppUtils.initialized = preferences.getBoolean("show ads",true);
    }
    /**
     * Shows a short toast; it is used for launch exceptions and for failed or client-less purchase
     * results.
     */
    private void showPurchaseFailed(){
        if (activity!=null){
            Toast.makeText(activity,"Purchase failed , please try again a later",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The listener is stored before the early return so that purchaseListener can reach it later.
     * If ads are already off, it is called synchronously and no flow starts.
     */
    public void buyAdsRemoval(AdsRemovedListener listener){
        this.adsRemovedListener = listener;
        if (!AppUtils.initialized){
            if (listener!=null)
                listener.onAdsRemoved();
            return;
        }
        try{
            // A null client or a launch error is caught here and reported by toast instead of
            // propagating.
            billingClient.launchPurchaseFlow(activity,"home_workout_no_ads",10111,purchaseListener,"");
        }
        catch (Exception e){
            showPurchaseFailed();
        }
    }
    /**
     * Static read of the stored flag with a default of false; it matches an instance's
     * allLessonsShown once that instance has committed its change.
     */
    public static boolean isAllLessonsShown(Context context) {
        SharedPreferences prefs =context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE) ;
        return  prefs.getBoolean("show all lessons",false);
    }
    /**
     * Every result is passed on whatever its request code, and any exception from the client is
     * swallowed, so the host sees no error.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        try{
            if (billingClient!=null)
                billingClient.handleActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e){

        }
    }
    /**
     * If lessons are already unlocked, this calls back at once. Otherwise it shows a dialog, and
     * the purchase starts only from its btn_rate button.
     */
    public void buyAllLessons(AllLessonsListener listener){
        this.allLessonsListener = listener;
        if (allLessonsShown) {
            if (listener!=null)
                listener.onUnlocked();
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.buy_popup_layout,null);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnRate = (Button) view.findViewById(R.id.btn_rate);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the launch, so after a launch error only the
                // toast is left on screen.
                dialog.dismiss();
                try{
                    billingClient.launchPurchaseFlow(activity,"home_workout_all_days",10112,purchaseListener,"");
                }
                catch (Exception e){
                    showPurchaseFailed();
                }

            }
        });
        dialog.setContentView(view);
        dialog.show();

    }

}
