/*
 * Delivers the store's billing answers to a game-side subclass on a chosen thread. ResponseHandler
 * calls the package-level post methods. Each of them wraps its arguments in a Runnable that calls
 * the matching abstract on-method, and post decides where that Runnable runs. A subclass
 * implements only the four on-methods and is registered with ResponseHandler. The thread that runs
 * them is fixed by the handler and activity given to the constructor, since both fields are final.
 */
package com.elvalia.platform.iap;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers. They are run through the given Handler; without one (null) they
 * run on the activity's UI thread, or at once when there is no activity either.
 */
public abstract class PurchaseObserver
{
    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler)
    {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

    /**
     * Handler.post queues the call for the handler's thread and returns at once. runOnUiThread
     * runs it straight away when already on the UI thread, and otherwise queues it. With neither,
     * the call runs on whatever thread delivered the answer.
     */
    private void post(Runnable r)
    {
        if(mHandler != null)
        {
            mHandler.post(r);
        }
        else if(mActivity != null)
        {
            mActivity.runOnUiThread(r);
        }
        else
        {
            r.run();
        }
    }

    void postBillingSupported(final boolean supported)
    {
        post(new Runnable()
        {
            public void run()
            {
                onBillingSupported(supported);
            }
        });
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload)
    {
        post(new Runnable()
        {
            public void run()
            {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }

    void postRequestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode)
    {
        post(new Runnable()
        {
            public void run()
            {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode)
    {
        post(new Runnable()
        {
            public void run()
            {
                onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
