package com.elvalia.platform.iap;

/** Values the store's billing service answers with */
public class Consts
{
    /** The answer to a request sent to the store */
    public enum ResponseCode
    {
        RESULT_OK,
        RESULT_USER_CANCELED
    }

    /** The state of one item of a purchase, as the store reports it */
    public enum PurchaseState
    {
        PURCHASED,
        CANCELED,
        REFUNDED
    }
}
