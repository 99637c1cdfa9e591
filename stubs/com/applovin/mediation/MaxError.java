// Stand-in for AppLovin MAX (com.applovin.mediation.MaxError), which is not served: why a load or show failed.
package com.applovin.mediation;

/**
 * Three getters; AppLovin's MaxError also gives the mediated network's error.
 */
public interface MaxError {
    int getCode();

    String getMessage();

    String getAdLoadFailureInfo();
}
