package com.elvalia.platform.iap;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

/** Sends the game's billing requests to the store and hands the store's answers to ResponseHandler */
public class BillingService
{
    private Context mContext;

    /** The store's billing service, or null once reset */
    private BillingStore mStore = new MarketBillingService();

    /** A request to buy one item */
    public static class RequestPurchase implements BillingStore.Answers
    {
        public void responseCode(Consts.ResponseCode responseCode)
        {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }

        public void purchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
        {
            ResponseHandler.purchaseResponse(purchaseState, itemId, quantity, purchaseTime, developerPayload);
        }
    }

    /** A request for the items bought before, e.g. after a reinstall */
    public static class RestoreTransactions implements BillingStore.Answers
    {
        public void responseCode(Consts.ResponseCode responseCode)
        {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }

        public void purchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
        {
            ResponseHandler.purchaseResponse(purchaseState, itemId, quantity, purchaseTime, developerPayload);
        }
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    /** Lets go of the store; later requests are refused */
    public void reset()
    {
        mStore = null;
        mContext = null;
    }

    /** Asks the store whether billing is supported, tells the observer, and returns the answer */
    public boolean checkBillingSupported()
    {
        boolean supported = (mStore != null) && mStore.isBillingSupported(mContext.getPackageName());

        ResponseHandler.checkBillingSupportedResponse(supported);

        return supported;
    }

    /** Returns true when the store took the request; its answers come later */
    public boolean requestPurchase(String productId, String developerPayload)
    {
        if(mStore == null)
        {
            return false;
        }

        return mStore.requestPurchase(mContext.getPackageName(), productId, developerPayload, new RequestPurchase());
    }

    /** Returns true when the store took the request; its answers come later */
    public boolean restoreTransactions()
    {
        if(mStore == null)
        {
            return false;
        }

        return mStore.restoreTransactions(mContext.getPackageName(), new RestoreTransactions());
    }
}
