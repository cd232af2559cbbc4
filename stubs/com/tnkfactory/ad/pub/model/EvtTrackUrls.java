// Stand-in for the ad SDK's EvtTrackUrls: an ad's tracking URLs by event; AdContext.parse fills it
// through add<event>(url).
package com.tnkfactory.ad.pub.model;

import java.util.ArrayList;
import java.util.List;

public class EvtTrackUrls {
	public final List<String> skip = new ArrayList<>();
	public final List<String> close = new ArrayList<>();

	public void addskip(String url) {
		skip.add(url);
	}

	public void addclose(String url) {
		close.add(url);
	}
}
