// Stand-in for the ad SDK's Vdo_iconUrls: the video icons' URLs (AdContext.parse fills them by reflection).
package com.tnkfactory.ad.pub.model;

public class Vdo_iconUrls {
}
