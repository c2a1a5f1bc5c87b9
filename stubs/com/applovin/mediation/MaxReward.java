// Stand-in for the AppLovin SDK: the reward a rewarded ad grants (label and amount).
package com.applovin.mediation;

/**
 * The SDK's MaxReward is an interface with getLabel and getAmount; this class has neither.
 */
public class MaxReward {
    final String label;
    final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }
}
