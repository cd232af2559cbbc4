// Stand-in for the ad SDK's AdAttachment: how an ad is attached to an app's container.
package com.tnkfactory.ad.pub.view;

public interface AdAttachment {
}
