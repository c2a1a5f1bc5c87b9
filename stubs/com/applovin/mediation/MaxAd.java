// Stand-in for the AppLovin SDK: an ad as handed to the listeners (the placeholder one carries nothing).
package com.applovin.mediation;

/**
 * Unlike the SDK's MaxAd interface, this carries no data.
 */
public class MaxAd {
}
