/*
 * Stand-in for the store's in-app billing service on the device (the service of the store app
 * that takes purchase requests). It is not the store's own interface: it implements the
 * project's BillingStore boundary. No store is reached and nothing is ever charged.
 *
 * It answers as a store does when the user does not pay: billing is supported and each request
 * is taken, but a purchase request is answered RESULT_USER_CANCELED and no purchase state
 * change follows. A restore is answered RESULT_OK with nothing to restore (no purchases are
 * kept). Answers are posted to the main looper, so they arrive after the request returns.
 *
 * For tests only: a test in this package sets "paid" to true; then a purchase request is
 * answered RESULT_OK, followed by onPurchaseStateChange(PURCHASED, itemId, 1, time, payload).
 */
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import com.elvalia.platform.iap.BillingStore;
import com.elvalia.platform.iap.Consts;

public class MarketBillingService implements BillingStore
{
    /** Set by tests only; package-visible so no main code can set it */
    static boolean paid = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public boolean isBillingSupported(String packageName)
    {
        return true;
    }

    public boolean requestPurchase(String packageName, final String itemId, final String developerPayload, final Answers answers)
    {
        final boolean isPaid = paid;

        mHandler.post(new Runnable()
        {
            public void run()
            {
                if(isPaid)
                {
                    answers.responseCode(Consts.ResponseCode.RESULT_OK);
                    answers.purchaseStateChange(Consts.PurchaseState.PURCHASED, itemId, 1, System.currentTimeMillis(), developerPayload);
                }
                else
                {
                    answers.responseCode(Consts.ResponseCode.RESULT_USER_CANCELED);
                }
            }
        });

        return true;
    }

    public boolean restoreTransactions(String packageName, final Answers answers)
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                answers.responseCode(Consts.ResponseCode.RESULT_OK);
            }
        });

        return true;
    }
}
