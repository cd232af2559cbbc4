// Stand-in for Google Mobile Ads' AdError: the error a full-screen ad reports when it cannot show.
package com.google.android.gms.ads;

public class AdError {
}
