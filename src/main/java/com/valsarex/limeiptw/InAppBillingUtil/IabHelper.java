// Stand-in for the Play billing connection (no Play Store here): setup reports billing unavailable, so the app stays unpaid.
package com.valsarex.limeiptw.InAppBillingUtil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * In-app billing through the Play Store's billing service. Setup binds that service; without a
 * Play Store nothing answers the bind and setup reports BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
 * This build speaks no billing protocol to a bound service either, so setup never completes and
 * every operation that needs it throws IllegalStateException ("IAB helper is not set up..."):
 * the app stays unpaid.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private final Context mContext;
    private ServiceConnection mServiceConn;
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Declared by the asynchronous operations for a start while another one is running; none
     * runs in this build.
     */
    public static class IabAsyncInProgressException extends Exception {
    }

    /**
     * @param base64PublicKey the app's public key that purchase signatures are verified with
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Log.d(TAG, "Starting in-app billing setup.");
        Intent serviceIntent = new Intent(BILLING_SERVICE_ACTION);
        serviceIntent.setPackage(PLAY_STORE_PACKAGE);

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mDisposed) return;
                // No billing protocol is spoken over the binder in this build.
                unbind();
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus, QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        throw notSetUp("queryInventory");
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        throw notSetUp("launchPurchaseFlow");
    }

    /**
     * Handles the result of a purchase flow started by this helper; false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No purchase flow can have been started (setup never completes).
        return false;
    }

    public void disposeWhenFinished() {
        mDisposed = true;
        unbind();
    }

    private void unbind() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
    }

    private IllegalStateException notSetUp(String operation) {
        return new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
}
