package com.elvalia.platform.iap;

/**
 * The store's billing service on the device, as BillingService talks to it. Each request is
 * taken at once or refused; the store answers a taken request later, through the Answers given
 * with it.
 */
public interface BillingStore
{
    /** The store's later answers to one request */
    public interface Answers
    {
        /** The store's answer to the request itself */
        void responseCode(Consts.ResponseCode responseCode);

        /** The state of an item the request bought or restored */
        void purchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);
    }

    /** Whether this application may sell items through the store */
    boolean isBillingSupported(String packageName);

    /** Returns false when the store does not take the request */
    boolean requestPurchase(String packageName, String itemId, String developerPayload, Answers answers);

    /** Returns false when the store does not take the request */
    boolean restoreTransactions(String packageName, Answers answers);
}
