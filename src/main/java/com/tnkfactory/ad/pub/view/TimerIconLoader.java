/*
 * Downloads the icon whose URL sits at a given position in the session's vdoIcons list and shows
 * it in an ImageView. run opens the URL stream on the calling thread, so it belongs on a worker
 * thread. It hands the decoded Drawable to imageView.post, so the view is updated on its UI
 * thread. An empty or null URL does nothing.
 */
package com.tnkfactory.ad.pub.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.AdTimer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class TimerIconLoader implements Runnable {
    public final ImageView imageView;
    public final int position;
    public final AdContext session;

    public TimerIconLoader(AdTimer adTimer, AdContext adContext, int position, ImageView imageView) {
        this.session = adContext;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        try {
            // IO errors are only printed, and the image view keeps its current drawable.
            if (!TextUtils.isEmpty(this.session.vdoIcons.get(this.position).icon_url)) {
                InputStream in = (InputStream) new URL(this.session.vdoIcons.get(this.position).icon_url).getContent();
                // createFromStream returns null for data it cannot decode, and setting that null
                // drawable clears the image.
                Drawable drawable = Drawable.createFromStream(in, "src");
                in.close();
                this.imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        TimerIconLoader.this.imageView.setImageDrawable(drawable);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
