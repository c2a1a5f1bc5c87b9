// Stand-in for the AdMob SDK: the status passed to the initialization listener (nothing is read from it).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
