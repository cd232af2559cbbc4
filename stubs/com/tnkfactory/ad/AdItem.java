// Stand-in for the ad SDK's AdItem: what every ad (interstitial, banner, feed, native) is to its listener.
package com.tnkfactory.ad;

public interface AdItem {
}
