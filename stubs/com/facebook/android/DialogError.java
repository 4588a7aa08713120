/*
 * Stand-in for the Facebook SDK's DialogError (com.facebook.android.DialogError): a dialog that
 * failed to load. The local stand-in never gives one.
 */
package com.facebook.android;

public class DialogError extends Throwable
{
}
