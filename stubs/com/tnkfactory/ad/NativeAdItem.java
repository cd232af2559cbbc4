// Stand-in for the ad SDK's NativeAdItem: a native ad, laid out by the app.
package com.tnkfactory.ad;

public class NativeAdItem implements AdItem {
}
