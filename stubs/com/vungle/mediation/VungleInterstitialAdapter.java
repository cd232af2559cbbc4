// Stand-in for the mediation adapter class VungleInterstitialAdapter: only a key for AdRequest extras; nothing mediates.
package com.vungle.mediation;

public class VungleInterstitialAdapter {
}
