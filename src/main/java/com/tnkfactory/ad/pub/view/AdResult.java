/*
 * Pairs a key and a timestamp with an optional data payload that stays null until set.
 */
package com.tnkfactory.ad.pub.view;

public class AdResult {
    public String key;
    public long timestamp;
    public Object data;

    public AdResult(String key, long ts) {
        this.timestamp = ts;
        this.key = key;
    }
}
