// Stand-in for the AdMob SDK: the error handed to a full-screen ad's show-failure callback.
package com.google.android.gms.ads;

/**
 * No code, message or domain here.
 */
public class AdError {
}
