/*
 * Base ad object that holds a key, a numeric state, a listener, an extras map and the loaded
 * AdContext. Most lifecycle methods here are empty or return defaults for subclasses to fill in.
 * shouldLoad and saveLastShown work as a pair through PrefStore preferences keyed by the ad key:
 * saveLastShown records when the ad was shown, and shouldLoad compares that time with a stored
 * interval. The notify methods forward events to the listener only when one is set.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.pub.AdContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdBase {
    public String key;
    /**
     * Only 0 (isIdle) and 2 (isReady) are tested in this class, and the constructor starts at 0.
     */
    public int state;

    public Map<String, Object> extras;
    public AdListener listener;

    public AdContext adData;

    public AdBase(String key) {
        this.key = key;
        this.listener = null;
        this.extras = new HashMap<>();
        this.state = 0;
        this.adData = null;
    }

    public void prepare() {

    }

    public void load(Context context) {

    }

    public View createView(Context context) {
        return null;
    }

    public boolean isReady() {
        return state == 2;
    }

    /**
     * Example: with cacheTtl 60 and startTime 61000 ms ago, 61000 is not below 60000, so a ready
     * ad returns false.
     */
    public boolean canShow() {
        // Returns true unless a loaded ad has outlived cacheTtl seconds. A non-ready ad or an ad with
        // no data counts as showable.
        return !isReady() || adData == null || System.currentTimeMillis() - adData.startTime < adData.cacheTtl * 1000L;
    }


    public void pause() {

    }

    public void resume(Context context) {

    }

    public void resume() {

    }

    public void release(Context context) {

    }

    // subclasses provide the implementation
    public void show(Context context) {
        throw null;
    }

    public void bindView(View view) {

    }

    public String getSlotId() {
        // Joins placementId and adId with an underscore, and returns null until adData is set.
        if (adData != null) {
            return adData.placementId + "_" + adData.adId;
        } else {
            return null;
        }
    }

    public void destroy() {

    }

    public void attachTo(ViewGroup adContainer) {

    }

    public void attachWith(ViewGroup adContainer, AdAttachment attachment) {

    }

    public boolean shouldLoad(Context context) {
        PrefStore store = PrefStore.getInstance(context);
        // Both values are stored per key. With nothing saved, lastShown is 0 and the interval is
        // 10 seconds, so an ad that was never shown passes the elapsed check. Example: an interval
        // of 10 with the ad last shown 8 s ago gives 8000 <= 10000, so it returns false.
        long lastShown = store.getPreferences(store.context).getLong("__tnk_0004_" + key, 0L);
        long interval = store.getPreferences(store.context).getLong("__tnk_0006_" + key, 10L);

        // should interval
        //      0 : no wait
        //     >0 : seconds
        //     <0 : everyday

        if (interval < 0) {
            // everyday
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            // The yyyyMMdd strings are formatted in the device's default time zone, so the day
            // boundary falls at local midnight.
            String today = df.format(new Date());
            String lastDay = df.format(new Date(lastShown));

            if (today.equals(lastDay)) {
                // show only once per day
                return false;
            }

        } else if (System.currentTimeMillis() - lastShown <= interval * 1000L) {
            return false;
        }
        return true;
    }

    /**
     * Stores the timestamp that shouldLoad reads; apply writes it asynchronously.
     */
    public void saveLastShown(Context context) {
        PrefStore store = PrefStore.getInstance(context);
        SharedPreferences.Editor editor = store.getPreferences(store.context).edit();
        editor.putLong("__tnk_0004_" + key, System.currentTimeMillis());
        editor.apply();
    }

    public void notifyLoad(AdItem adItem) {
        if (listener != null) {
            listener.onLoad(adItem);
        }
    }

    public void notifyError(AdItem adItem, AdError error) {
        if (listener != null) {
            listener.onError(adItem, error);
        }
    }

    public void notifyShow(AdItem adItem) {

        if (listener != null) {
            listener.onShow(adItem);
        }
    }

    public void notifyClick(AdItem adItem) {
        if (listener != null) {
            listener.onClick(adItem);
        }

    }

    public int[] getPreferredSize(int maxWidth, int maxHeight) {
        return new int[]{ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT};
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean hasKey() {
        return key != null && key.length() > 0;
    }
}
