// Stand-in for AppLovin MAX (com.applovin.mediation.MaxReward), which is not served: the reward of a rewarded ad.
package com.applovin.mediation;

/**
 * Empty here; AppLovin's MaxReward gives getLabel and getAmount.
 */
public interface MaxReward {
}
