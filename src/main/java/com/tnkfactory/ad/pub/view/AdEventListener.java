/*
 * Callbacks for hidden, shown, progress offset and selected position events.
 */
package com.tnkfactory.ad.pub.view;

public interface AdEventListener {
    void onHidden();

    void onProgress(int offset);

    void onSelected(int position);

    void onShown();
}
