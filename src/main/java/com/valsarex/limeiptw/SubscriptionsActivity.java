/*
 * Shows the subscription packs and runs Google Play in-app billing for them. onCreate builds the
 * billing helper and starts its asynchronous setup; only if setup succeeds does it register a
 * receiver for the purchases-updated broadcast and run an inventory query. The hosted
 * SubscriptionsFragment calls subOnPackPut with a SKU to start a purchase flow. onActivityResult
 * passes the result back to the helper, and a successful purchase of that SKU relaunches the app.
 * onDestroy unregisters the receiver and disposes the helper, then nulls mHelper, which the setup
 * and inventory callbacks check before use.
 */
package com.valsarex.limeiptw;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.valsarex.limeiptw.InAppBillingUtil.IabBroadcastReceiver;
import com.valsarex.limeiptw.InAppBillingUtil.IabHelper;
import com.valsarex.limeiptw.InAppBillingUtil.IabResult;
import com.valsarex.limeiptw.InAppBillingUtil.Inventory;
import com.valsarex.limeiptw.InAppBillingUtil.Purchase;

import java.io.IOException;
import java.io.InputStream;

public class SubscriptionsActivity extends AppCompatActivity
        implements SubscriptionsFragment.ISubPacks, IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Holds this activity so the click listener below can build its Dialog, since inside an
     * anonymous listener "this" is the listener itself.
     */
    private Context context = this;

    private IabHelper mHelper;
    /**
     * Created only after a successful billing setup, so it stays null otherwise and onDestroy must
     * check it before unregistering.
     */
    private IabBroadcastReceiver mBroadcastReceiver;

    private FragmentManager fragmentManager;
    private FrameLayout contentLayout;
    private Button subscriptionInfoButton;

    /**
     * The first query in onCreate and every later query from receivedBroadcast share this one
     * listener.
     */
    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // The inventory result is not used here.
                    if (mHelper == null) return;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);

        Toolbar toolbar = findViewById(R.id.toolbar_sub);

        setSupportActionBar(toolbar);

        subscriptionInfoButton = findViewById(R.id.if_subscription);

        final ActionBar supportActionBar = getSupportActionBar();
        // The null check covers a theme or layout that yields no support action bar.
        if (supportActionBar != null)supportActionBar.setDisplayHomeAsUpEnabled(true);

        contentLayout = findViewById(R.id.contentSubscriptionsLayout);

            byte[] firstKeyBytes = { };
            byte[] secondKeyBytes = { };
            String keyTail = Encryption.decode(firstKeyBytes,"");
            String keyHead = Encryption.decode(secondKeyBytes,keyTail);
            String base64Key = keyHead + keyTail;
            // The helper is bound to this activity; startSetup returns at once and reports back
            // through the listener on completion.
            mHelper = new IabHelper(SubscriptionsActivity.this, base64Key);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result){
                    // A failed setup just returns, so neither the broadcast receiver nor the
                    // inventory query is set up.
                    if (!result.isSuccess()) {
                        return;
                    } else {
                        // Setup finishes asynchronously, so onDestroy may already have disposed
                        // the helper and set mHelper to null.
                        if (mHelper == null) {
                            return;
                        }
                        // This activity is the receiver's listener, so each purchases-updated
                        // broadcast ends up in receivedBroadcast.
                        mBroadcastReceiver = new IabBroadcastReceiver(SubscriptionsActivity.this);
                        final IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(mBroadcastReceiver, broadcastFilter);

                        // Both exceptions are printed and reported to Firebase Crash, so a busy or
                        // unready helper does not crash the activity.
                        try {
                            mHelper.queryInventoryAsync(false, null, null, queryInventoryFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            FirebaseCrash.report(e);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            FirebaseCrash.report(e);
                        }
                    }
                }
            });

            // The info button opens a dialog whose scrollable text is read from a raw resource on
            // every click.
            subscriptionInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.if_sub_buy_message);

                    TextView subText = dialog.findViewById(R.id.subInfo);
                    subText.setMovementMethod(ScrollingMovementMethod.getInstance());
                    Button btnDismiss = dialog.findViewById(R.id.sub_dismiss);
                    btnDismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Copying the dialog's current window attributes means only width and height
                    // change; they are applied after show() at the end of the handler.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    InputStream in_s = getResources().openRawResource(R.raw.raw_subscription);
                    byte [] textSub = {};
                    try {
                        // The buffer is sized by available() and filled with a single read. On
                        // IOException, textSub keeps whatever it already held, and the String uses
                        // the platform default charset.
                        textSub = new byte[in_s.available()];
                        in_s.read(textSub);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    subText.setText(new String(textSub));

                    dialog.show();
                    dialog.getWindow().setAttributes(lp);
                }
            });
        fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the tagged fragment itself,
        // so a new one is added only when none is found, which avoids duplicates. The
        // contentLayout check skips the add when the layout has no container.
        SubscriptionsFragment subscriptionsFragment = (SubscriptionsFragment) fragmentManager.findFragmentByTag(SubscriptionsFragment.TAG);
        if(subscriptionsFragment == null && contentLayout != null) {
            subscriptionsFragment = new SubscriptionsFragment();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.contentSubscriptionsLayout, subscriptionsFragment, SubscriptionsFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onDestroy(){
        // The receiver is unregistered before the helper is disposed. Any exception from disposal
        // is reported and swallowed, so super.onDestroy still runs.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mHelper != null) {
            try {
                mHelper.disposeWhenFinished();
            } catch (Exception e) {
                FirebaseCrash.report(e);
                e.printStackTrace();
            }
            mHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance to consume the result, and super sees it only when the
        // helper does not claim it. When mHelper is null the result is dropped without calling
        // super.
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("Error", "onActivityResult handled by IABUtil.");
            }
        }

    }

    /**
     * The fragment calls this when the user confirms a pack. The purchase listener is built per
     * call so it can compare against this sku.
     */
    @Override
    public void subOnPackPut(final String sku) {


        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    // Response -1009 shows a "not available" toast, and -1005, -1003 and -1002 are
                    // ignored. Any other failure is reported to Firebase Crash with the helper's
                    // message.
                    switch (result.getResponse()) {
                        case -1009:
                            Toast.makeText(SubscriptionsActivity.this, R.string.subscriptions_are_not_available, Toast.LENGTH_LONG).show();
                            break;
                        case -1005:
                            break;
                        case -1003:
                            break;
                        case -1002:
                            break;
                        default:
                            FirebaseCrash.report(new Exception("Error purchasing: " + result.getMessage()));
                            break;
                    }
                } else {
                    // A successful purchase counts only if its SKU matches the requested one; any
                    // other SKU does nothing.
                    if(purchase.getSku().equals(sku)) {
                        // Restart the app from its launch activity after a successful purchase
                        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        // NEW_TASK together with CLEAR_TASK removes every activity in the current
                        // task, so the launch activity starts fresh.
                        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mStartActivity);
                    }
                }
            }
        };

        try {
            // The helper receives request code 10001 back through onActivityResult above, which is
            // how this listener gets called.
            mHelper.launchSubscriptionPurchaseFlow(SubscriptionsActivity.this, sku, 10001, mPurchaseFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Another helper operation is still running, so the user is told to wait instead of a
            // second flow being started.
            Toast.makeText(SubscriptionsActivity.this,R.string.iab_async_in_prg_exc_msg, Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e){
            // The not-set-up message is expected, for example when setup failed, so only other
            // IllegalStateExceptions are reported. In both cases the user sees the sign-in toast.
            if (e.getMessage() == null || !e.getMessage().equals("IAB helper is not set up. Can't perform operation: launchPurchaseFlow")) {
                FirebaseCrash.report(e);
            }
            Toast.makeText(SubscriptionsActivity.this,R.string.begin_sing_in_play_market  , Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(false, null, null, queryInventoryFinishedListener);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();

        } catch (IllegalStateException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
