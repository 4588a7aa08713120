package com.android.vending.billing;

/** Sets the billing stand-in to answer paid (true) or unpaid (false, its start state); tests only. */
public class StorePaid
{
    public static void set(boolean isPaid)
    {
        MarketBillingService.paid = isPaid;
    }
}
