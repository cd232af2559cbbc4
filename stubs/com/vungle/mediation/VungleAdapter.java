// Stand-in for the mediation adapter class VungleAdapter: only a key for AdRequest extras; nothing mediates.
package com.vungle.mediation;

public class VungleAdapter {
}
