/*
 * Relays each answer from BillingService and its request objects to the one PurchaseObserver
 * registered last, which then posts it to its own thread. Answers that arrive while no observer is
 * registered are dropped, not kept.
 */
package com.elvalia.platform.iap;

/** Passes the store's answers on to the registered PurchaseObserver */
public class ResponseHandler
{
    private static PurchaseObserver sPurchaseObserver;

    /**
     * Replaces any earlier observer, and null stops delivery. Because it is synchronized on the
     * class, it never swaps the observer in the middle of a dispatch.
     */
    public static synchronized void register(PurchaseObserver observer)
    {
        sPurchaseObserver = observer;
    }

    public static synchronized void checkBillingSupportedResponse(boolean supported)
    {
        if(sPurchaseObserver != null)
        {
            sPurchaseObserver.postBillingSupported(supported);
        }
    }

    public static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
    {
        if(sPurchaseObserver != null)
        {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
        }
    }

    /**
     * The overload is picked by the request's type: RequestPurchase answers reach
     * onRequestPurchaseResponse, and RestoreTransactions answers, below, reach
     * onRestoreTransactionsResponse.
     */
    public static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
    {
        if(sPurchaseObserver != null)
        {
            sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
        }
    }

    public static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
    {
        if(sPurchaseObserver != null)
        {
            sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
        }
    }
}
