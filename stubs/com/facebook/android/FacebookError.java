/*
 * Stand-in for the Facebook SDK's FacebookError (com.facebook.android.FacebookError): an error
 * answer from Facebook. The local stand-in never gives one.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException
{
}
