// Stand-in for the mediation adapter class AdMobAdapter: only a key for AdRequest extras; nothing mediates.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
