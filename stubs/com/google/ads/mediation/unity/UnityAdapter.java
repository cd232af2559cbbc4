// Stand-in for the mediation adapter class UnityAdapter: only a key for AdRequest extras; nothing mediates.
package com.google.ads.mediation.unity;

public class UnityAdapter {
}
