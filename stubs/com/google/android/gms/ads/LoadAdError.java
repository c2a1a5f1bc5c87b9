// Stand-in for the AdMob SDK: the error handed to a load-failure callback (loads here never fail).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
