// Stand-in for Google Mobile Ads' RewardItem: the reward handed over when a rewarded ad was watched.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
