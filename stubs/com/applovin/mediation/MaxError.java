// Stand-in for the AppLovin SDK: the error handed to failure callbacks (loads and shows here never fail).
package com.applovin.mediation;

/**
 * Unlike the SDK's interface, this gives no code or message.
 */
public class MaxError {
}
