// Stand-in for the AppLovin SDK: the configuration passed to the initialization listener (nothing is read).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
