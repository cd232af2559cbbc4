/*
 * Takes the popup off screen and then tells its listener which close type ended it.
 */
package com.tnkfactory.ad.pub.view;

public class ListenerNotifyTask implements Runnable {

	public final PopupView owner;
	public final int closeType;

	public ListenerNotifyTask(PopupView popupView, int closeType) {
		this.owner = popupView;
		this.closeType = closeType;
	}

	@Override
	public void run() {
		// Searches from the popup's parent for the enclosing overlay. If no overlay is found, only
		// the listener is notified.
		OverlayView container = this.owner.findContainer(this.owner.getParent());
		if (container != null)
			container.removeFromWindow();
		if (this.owner.listener != null)
			this.owner.listener.onClose(this.closeType);
	}
}
