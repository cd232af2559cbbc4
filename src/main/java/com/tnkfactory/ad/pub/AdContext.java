/*
 * Builds one ad from a server response held in a ValueObject. parse reads response-wide settings
 * from the first row, picks the first later row whose install conditions match, and copies that
 * creative's text, URLs, tracking lists and JSON blobs into public fields. It then loads two
 * layout configs and fills the images map with bitmaps keyed by name. Any early exit sets failed
 * and errorCode, and getError maps that code to an AdError. The timeout and duration are also
 * saved in shared preferences under keys built from the ad id.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.model.EvtTrackUrls;
import com.tnkfactory.ad.pub.model.Vdo_iconUrls;
import com.tnkfactory.ad.pub.model.Vdo_iconsVO;
import com.tnkfactory.ad.pub.view.AdHtmlChecker;
import com.tnkfactory.ad.pub.view.AdPageView;
import com.tnkfactory.ad.pub.view.BitmapPair;
import com.tnkfactory.ad.pub.view.ImageDownloader;
import com.tnkfactory.ad.pub.view.PrefStore;
import com.tnkfactory.ad.pub.view.RequestParams;
import com.tnkfactory.ad.pub.view.StringDecryptor;
import com.tnkfactory.framework.vo.ValueObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds plain public fields that parse fills in. Fields parse never assigns, such as pageView,
 * count, retryCount, the view sizes, placementId and html, keep their initial values here.
 * startTime is taken when the object is constructed, not when parse runs.
 */
public class AdContext {

	/**
	 * Holds "S" on success. parse sets "E2" or "C1" itself; any other value comes straight from
	 * the response and is kept when parse stops early.
	 */
	public String errorCode;
	/**
	 * Set true at every early return of parse, and set false only on the last line of parse, after
	 * every stage has passed.
	 */
	public boolean failed;

	public String title;
	public String subtitle;
	public String linkUrl;
	/**
	 * Starts at 5000 but is always overwritten by parse with the response value, even when that
	 * key is missing.
	 */
	public int timeout = 5000;

	public String text;
	public String landingUrl;
	public String serverUrl;

	public String thumbUrl;
	public String iconUrl;
	public String backgroundUrl;
	public String iconTitle;
	public String label;
	public String subLabel;

	public float ratio;
	public String localPath;
	
	public String adId;
	public int adType;
	public int bannerType;
	public int sequence;
	public int displayType;
	
	public boolean enabled;
	/**
	 * A value of 1 means no network gate. Any other value makes parse check Wi-Fi, and available
	 * is cleared when Wi-Fi is not connected.
	 */
	public int networkCheck;
	public int forceDisplay;
	public int priority;
	/**
	 * Stays 500 when the response carries 0 or leaves the key out, so a zero delay cannot be
	 * configured.
	 */
	public long delayMillis = 500;
	/**
	 * Read as an int and widened. For adType 4, parse replaces 0 with 30.
	 */
	public long durationSec;
	public long limit;
	public int maxShow;
	
	public int count = 0;
	public int retryCount = 0;
	
	public List<String> mediaUrls;
	public List<String> impressionUrls;
	public EvtTrackUrls trackUrls;
	public ArrayList<String> viewTrackingUrls;
	public ArrayList<String> clickTrackingUrls;
	public ArrayList<Vdo_iconsVO> vdoIcons;
	public Vdo_iconUrls vdoIconUrls;
	public RequestParams requestParams;

	public String imageUrl;
	public String shareUrl;
	public String videoUrl;
	public String skipOffset;
	public String errorUrl;
	
	public String configJson;
	public String placementJson;
	public String evtTrackJson;
	public String cfgJson;
	public String imageJson;
	
	/**
	 * Built from evtTrackJson. Its length decides how many "_i" copies of each placement image are
	 * registered, and null counts as zero events.
	 */
	public JSONArray evtArray = null;
	
	/**
	 * Layout config from configJson, or a bundled config chosen by viewType and adType.
	 */
	public JSONObject configObject = null;
	/**
	 * Config from cfgJson, or a bundled config chosen by adType.
	 */
	public JSONObject config = null;

	public String clickTarget;
	/**
	 * Read with a default of 1 (true). Cleared when Wi-Fi is required but missing, or when the
	 * local file download returns an empty string.
	 */
	public boolean available;
	public String buttonText;
	public String ownerName;
	public long cacheTtl;
	public int viewType;
	public int weight;
	
	/**
	 * Keys come from the imageJson and placementJson names, their per-event "_i" copies, per-event
	 * images, and fixed keys for the thumbnail, background and main image. A later put with the
	 * same key replaces the earlier value.
	 */
	public Map<String, BitmapPair> images = new HashMap<String, BitmapPair>();
	
	public AdPageView pageView = null;

	public int width = 0;
	public int height = 0;

	public long startTime = System.currentTimeMillis();
	
	public boolean reportEnabled;

	public int viewWidth, viewHeight, loadMode, trackingMode, backCloseType, orientation;
	public long refreshInterval;
	public boolean resizable;
	public String placementId, html, baseUrl, clickUrl, campaignId, requestKey, requestInfo;
	public List<String> serverList;

	/**
	 * Unknown or missing codes map to FAIL_SYSTEM. "C1" and "E2" are also set by parse itself.
	 */
	public AdError getError() {
		AdError error;
		// String.valueOf turns a null errorCode into "null", so the switch never throws. That text
		// matches no case and maps to FAIL_SYSTEM.
		switch (String.valueOf(this.errorCode)) {
		case "C1":
			error = AdError.FAIL_NO_IMAGE;
			break;
		case "S":
			error = AdError.NO_ERROR;
			break;
		case "E1":
			error = AdError.FAIL_INCORRECT_PLACEMENT;
			break;
		case "E2":
			error = AdError.FAIL_NO_AD;
			break;
		case "E3":
			error = AdError.FAIL_SCREEN_ORIENTATION;
			break;
		case "E4":
			error = AdError.FAIL_TEST_DEVICE_NOT_REGISTERED;
			break;
		default:
			error = AdError.FAIL_SYSTEM;
			break;
		}

		return error;
	}

	/**
	 * Runs in stages and stops at the first fatal one: response check, row selection, field copy,
	 * tracking lists, configs, images, network gate, then local download. Fields written before an
	 * early return stay set, so a failed object can still hold partial data.
	 */
	@SuppressWarnings({ "unchecked" })
	public final void parse(Context context, ValueObject vo) {
		// A null or empty response fails as "E2" (FAIL_NO_AD) before any field is read.
		if (vo == null || vo.size() == 0) {
			this.failed = true;
			this.errorCode = "E2";
			return;
		}

		// Any code other than "S" stops parsing and keeps that code. For example, "E3" later maps
		// to FAIL_SCREEN_ORIENTATION and an unknown code maps to FAIL_SYSTEM.
		this.errorCode = vo.getString(StringDecryptor.decrypt("d47d15a9ea55"));

		if (!"S".equals(this.errorCode)) {
			this.failed = true;
			return;
		}

		System.currentTimeMillis();

		this.title = vo.getString(StringDecryptor.decrypt("c47105a9e055"));
		this.subtitle = vo.getString(StringDecryptor.decrypt("c574029dd6448367"));
		this.linkUrl = vo.getString(StringDecryptor.decrypt("d56e13a9fc439d"));
		vo.getLong(StringDecryptor.decrypt("d56e13a9e4589d67fa6c"));
		
		// The timeout is read with no default. adId must be read first because the preference key
		// below is built from it.
		this.timeout = vo.getInt("ad_timeout");
		this.adId = vo.getString(StringDecryptor.decrypt("d6740095ec6e986f"));
		PrefStore timeoutStore = PrefStore.getInstance(context);
		// apply() queues the write without waiting for it, so the value may reach disk after parse
		// returns.
		SharedPreferences.Editor timeoutEditor = timeoutStore.getPreferences(timeoutStore.context).edit();
		timeoutEditor.putInt("__tnk_0008_" + adId, this.timeout);
		timeoutEditor.apply();

		this.adType = vo.getInt(StringDecryptor.decrypt("d6740095ec6e8572e37a"));
		this.bannerType = vo.getInt(StringDecryptor.decrypt("d6740095ec6e8262e97a6d47"));
		this.sequence = vo.getInt(StringDecryptor.decrypt("c776089be8459864fd"));
		// A missing flag defaults to 1, so the ad counts as enabled unless the response sends
		// another value.
		this.enabled = vo.getInt(StringDecryptor.decrypt("c06d0d9afa52836ef671"), 1) == 1;
		this.priority = vo.getInt(StringDecryptor.decrypt("c479029dd65a9472"), 0);
		
		this.delayMillis = vo.getLong(StringDecryptor.decrypt("c5740895e26e956eff7e7d"), 0);
		if(delayMillis == 0) {
			this.delayMillis = 500;
		}
		
		// Both are read as ints and widened to long, so values beyond the int range cannot arrive
		// here.
		this.durationSec = vo.getInt(StringDecryptor.decrypt("d47d10a9e7429468"));
		this.limit = vo.getInt(StringDecryptor.decrypt("d5700e81d65f826ef0"));
		this.networkCheck = vo.getInt(StringDecryptor.decrypt("d07c0ea9fa459079e7"), 1);
		this.displayType = vo.getInt(StringDecryptor.decrypt("d07c0ea9e444856e"), 0);
		this.forceDisplay = vo.getInt(StringDecryptor.decrypt("d07c0ea9fb54866ae17b"), 0);
		
		// Forcing networkCheck to 1 skips the Wi-Fi gate near the end of parse.
		if(forceDisplay == 1) {
			networkCheck = 1;
		}
		
		// Example: adType 4 with duration 0 ends with durationSec 30, and 30 is the value saved
		// below.
		if(adType == 4 && durationSec == 0) {
			this.durationSec = 30;
		}
		
		this.reportEnabled = vo.getInt(StringDecryptor.decrypt("c47613a9ea5d9260cc7d704d"), 0) == 1;
		
		this.weight = vo.getInt(StringDecryptor.decrypt("c5740895e26e8572e37a"), 0);
		
		this.cfgJson = vo.getString(StringDecryptor.decrypt("d6740095ec6e9d6aea707157"));
		this.imageJson = vo.getString(StringDecryptor.decrypt("d6740095ec6e9078e07a7050"));
		
		this.maxShow = vo.getInt(StringDecryptor.decrypt("c77c0ca9e55e906f"));
		
		// This runs after the adType-4 default, so the stored duration matches the field rather
		// than the raw response value.
		PrefStore durationStore = PrefStore.getInstance(context);
		SharedPreferences.Editor durationEditor = durationStore.getPreferences(durationStore.context).edit();
		durationEditor.putLong("__tnk_0006_" + adId, this.durationSec);
		durationEditor.apply();
		
		ValueObject row = null;

		// Row 0 holds the response-wide fields read above, and candidate creatives start at index
		// 1. A response with a single row leaves row null and ends in E2.
		if (vo.size() >= 2) {
			// Rows are tried in order, and the first match ends the loop with row still set.
			// Example: if rows 1 and 2 would both match, row 1 is used.
			for (int i = 1; i < vo.size(); i++) {
				row = vo.getRowAsVo(i);

				boolean matched;
				// A row is rejected outright when its flag is "N" (missing counts as "Y") and the
				// named package is installed. Otherwise AdHtmlChecker.matchesInstalledApps
				// decides, using four strings and two ints that default to 0.
				if ("N".equals(row.getString(StringDecryptor.decrypt("cf761282d6489f"), "Y"))
						&& AdHtmlChecker.isPackageInstalled(context, row.getString(StringDecryptor.decrypt("c76811a9f95a96")))) {
					matched = false;
				} else {
					matched = AdHtmlChecker.matchesInstalledApps(context,
							row.getString(StringDecryptor.decrypt("c7681185d65f9e7f")),
							row.getString(StringDecryptor.decrypt("c7681185d65e833a")),
							row.getString(StringDecryptor.decrypt("c7681185d65e8339")),
							row.getString(StringDecryptor.decrypt("c7681185d6509f6f")),
							row.getInt(StringDecryptor.decrypt("c96a50a9ea5f85"), 0),
							row.getInt(StringDecryptor.decrypt("c96a53a9ea5f85"), 0));
				}
				
				if(matched) {
					break;
				}
				
				// no row selected unless one matches
				row = null;
			}
		}
		
		// Reached with row null when no candidate matched or the response held only one row. Both
		// cases fail as "E2".
		if(row == null || row.size() == 0) {
			this.failed = true;
			this.errorCode = "E2";
			return;
		}

		this.text = row.getString(StringDecryptor.decrypt("c77c17a9e055"));
		row.getString(StringDecryptor.decrypt("c76811a9f95a96"));
		this.viewType = row.getInt(StringDecryptor.decrypt("c77c3e82f04194"));
		// Defaults to 3600 when the row has no value.
		this.cacheTtl = row.getLong(StringDecryptor.decrypt("d0790d9fed6e826ef0"), 3600);
		this.landingUrl = row.getString(StringDecryptor.decrypt("c77c17a9fc439d"));
		
		this.iconUrl = row.getString(StringDecryptor.decrypt("c77c0c"));
		
		// serverUrl is read only when an icon URL exists, with a fixed base URL as the default.
		// Otherwise it keeps its previous value, which is null on a fresh object.
		if(iconUrl != null) {
			this.serverUrl = row.getString(StringDecryptor.decrypt("c77c0ca9ed5e9c6afa71"), "https://ads.tnkad.net");
		}
		
		this.thumbUrl = row.getString(StringDecryptor.decrypt("cf7506a9fc439d"));
		this.backgroundUrl = row.getString(StringDecryptor.decrypt("cf7b0e98d6448367"));
		this.iconTitle = row.getString(StringDecryptor.decrypt("c77c3e82e0459d6e"));
		
		this.label = row.getString(StringDecryptor.decrypt("c77c3e92ec4292"));
		this.subLabel = row.getString(StringDecryptor.decrypt("c77c3e92ec429239"));
		
		this.ratio = row.getFloat(StringDecryptor.decrypt("c77c3e84e8459865f4"));
		this.ownerName = row.getString(StringDecryptor.decrypt("c26f0fa9ea5f85"));
		
		this.localPath = row.getString(StringDecryptor.decrypt("d07c0ea9fc439d"));
		row.getInt(StringDecryptor.decrypt("d07c0ea9fa5a987b"));
		// Defaults to true when absent. The network gate and the local download can still clear
		// it.
		this.available = row.getInt(StringDecryptor.decrypt("d07c0ea9ea509263f6"), 1) == 1;
		this.buttonText = row.getString(StringDecryptor.decrypt("df771482fc539454fa7b"));
		this.clickTarget = row.getString(StringDecryptor.decrypt("c77c17a9e75c"));
		row.getString(StringDecryptor.decrypt("c77c17a9e55e9664"));
		this.shareUrl = row.getString(StringDecryptor.decrypt("c56c00a9e550936eff"));
		
		this.imageUrl = row.getString(StringDecryptor.decrypt("c77c0c97fb5aae7ee173"));
		
		this.videoUrl = row.getString(StringDecryptor.decrypt("d6770d9fea48ae7ee173"));
		
		// The value may be a single String, a String[], a List or an Object[]. Each form becomes a
		// new ArrayList<String>, with non-String elements passed through String.valueOf, so a null
		// element becomes "null". Any other type, including absence, sets mediaUrls to null.
		Object val = row.get(StringDecryptor.decrypt("cf7511a9fd439068f840715132ea"));
		
		skipOffset = row.getString("vdo_skip_offset");
		errorUrl = row.getString("vdo_error_url");
		
		row.getString("vdo_duration");
		
		if (val instanceof String) {
			mediaUrls = new ArrayList<String>();
			mediaUrls.add(val.toString());
		} else if (val instanceof String[]) {
			mediaUrls = new ArrayList<String>();
			for (String v : (String[]) val) {
				mediaUrls.add(v);
			}
		} else if (val instanceof List) {
			mediaUrls = new ArrayList<String>();
			for (Object v : (List) val) {
				mediaUrls.add(String.valueOf(v));
			}
		} else if (val instanceof Object[]) {
			mediaUrls = new ArrayList<String>();
			for (Object v : (Object[]) val) {
				mediaUrls.add(String.valueOf(v));
			}
		} else {
			mediaUrls = null;
		}

		// Uses the same normalization as mediaUrls, so a missing value leaves impressionUrls null
		// rather than empty.
		val = row.get(StringDecryptor.decrypt("c574029dd645836af0745b562cf526"));
		if (val instanceof String) {
			impressionUrls = new ArrayList<String>();
			impressionUrls.add(val.toString());
		} else if (val instanceof String[]) {
			impressionUrls = new ArrayList<String>();
			for (String v : (String[]) val) {
				impressionUrls.add(v);
			}
		} else if (val instanceof List) {
			impressionUrls = new ArrayList<String>();
			for (Object v : (List) val) {
				impressionUrls.add(String.valueOf(v));
			}
		} else if (val instanceof Object[]) {
			impressionUrls = new ArrayList<String>();
			for (Object v : (Object[]) val) {
				impressionUrls.add(String.valueOf(v));
			}
		} else {
			impressionUrls = null;
		}
		
		this.configJson = row.getString(StringDecryptor.decrypt("c77c3e9ae8489e7ee7"));
		this.placementJson = row.getString(StringDecryptor.decrypt("c77c3e97fa42947fe0"));
		this.evtTrackJson = row.getString(StringDecryptor.decrypt("c77c3e86e85694"));
		
		// The cast sits outside any try block. Each entry is a map, and every key except the two
		// icon tracking keys is dispatched by reflection to EvtTrackUrls.add<key>(String).
		// Example: key "click" looks up a method named exactly "addclick", because the key is
		// appended with its case unchanged.
		ValueObject tvo = (ValueObject) row.get("evt_track_urls");
		
		if(tvo != null) {
			trackUrls = new EvtTrackUrls();
			try {
				Iterator iter = tvo.iterator();
				while(iter.hasNext()) {
					Map<String,Object> map = (Map<String,Object>)iter.next();
					// a key without a matching add method ends this entry
					try {
						for(String key : map.keySet()) {
							if(key.equals("icon_click_tracking_url")) {
								continue;
							}
							if(key.equals("icon_view_tracking_url")) {
								continue;
							}
							String methodName = "add"+key;
							// getMethod throws NoSuchMethodException when no such method exists,
							// and a non-String map value makes invoke throw. Both are swallowed by
							// the inner catch.
							Method method = EvtTrackUrls.class.getMethod(methodName, String.class);
							if (method != null)
								method.invoke(trackUrls, map.get(key));
						}
					}
					catch(Exception me) {

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The same tvo value feeds three consumers: vdoIcons here, vdoIconUrls next, and the two
		// icon tracking lists after that. Each element must be a HashMap, or the cast throws out
		// of parse.
		tvo = (ValueObject) row.get("vdo_icons");
		
		if(tvo != null) {
			vdoIcons = new ArrayList<Vdo_iconsVO>();
			for(int i=0; i< tvo.size(); i++) {
				Vdo_iconsVO vdoIcon = new Vdo_iconsVO();
				vdoIcon.parser((HashMap) tvo.get(i));
				vdoIcons.add(vdoIcon);
			}
		}
		
		// Uses the same reflective add<key> dispatch as trackUrls, now aimed at Vdo_iconUrls, and
		// skips the same two icon tracking keys.
		if(tvo != null) {
			vdoIconUrls = new Vdo_iconUrls();
			try {
				Iterator<Map<String, Object>> iter = tvo.iterator();
				while(iter.hasNext()) {
					Map<String,Object> map = iter.next();
					// a key without a matching add method ends this entry
					try {
						for(String key : map.keySet()) {
							if(key.equals("icon_click_tracking_url")) {
								continue;
							}
							if(key.equals("icon_view_tracking_url")) {
								continue;
							}
							String methodName = "add"+key;
							
							Method method = Vdo_iconUrls.class.getMethod(methodName, String.class);
							if (method != null)
								method.invoke(vdoIconUrls, map.get(key));
						}
					}
					catch(Exception me) {

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		 // The icon click URLs are read from the icon collection by name and normalized like
		 // mediaUrls. If the value is none of the four handled types, clickTrackingUrls keeps its
		 // previous value instead of becoming null.
		 if(tvo != null && tvo.size() != 0) {
		  val = tvo.get("icon_click_tracking_url");
		  if (val instanceof String) {
		   clickTrackingUrls = new ArrayList<String>();
		   clickTrackingUrls.add(val.toString());
		  } else if (val instanceof String[]) {
		   clickTrackingUrls = new ArrayList<String>();
		   for (String v : (String[]) val) {
		    clickTrackingUrls.add(v);
		   }
		  }
		  else if (val instanceof List) {
		   clickTrackingUrls = new ArrayList<String>();
		   for (Object v : (List) val) {
		    clickTrackingUrls.add(String.valueOf(v));
		   }
		  } 
		  else if (val instanceof Object[]) {
		   clickTrackingUrls = new ArrayList<String>();
		   for (Object v : (Object[]) val) {
		    clickTrackingUrls.add(String.valueOf(v));
		   }
		  } 
		 }
		
		 // Follows the same rules as the click list, so an unmatched type leaves viewTrackingUrls
		 // unchanged.
		 if(tvo != null && tvo.size() != 0) {
		  val = tvo.get("icon_view_tracking_url");
		  if (val instanceof String) {
		   viewTrackingUrls = new ArrayList<String>();
		   viewTrackingUrls.add(val.toString());
		  } else if (val instanceof String[]) {
		   viewTrackingUrls = new ArrayList<String>();
		   for (String v : (String[]) val) {
		    viewTrackingUrls.add(v);
		   }
		  }
		  else if (val instanceof List) {
		   viewTrackingUrls = new ArrayList<String>();
		   for (Object v : (List) val) {
		    viewTrackingUrls.add(String.valueOf(v));
		   }
		  } 
		  else if (val instanceof Object[]) {
		   viewTrackingUrls = new ArrayList<String>();
		   for (Object v : (Object[]) val) {
		    viewTrackingUrls.add(String.valueOf(v));
		   }
		  } 
		 }
		 
		 // Built from the selected row, after row selection has succeeded.
		 requestParams = new RequestParams(row);

		// On malformed JSON the error is logged and evtArray stays null, so no per-event images
		// are made later.
		if (evtTrackJson != null && evtTrackJson.length() > 0) {
			try {
				evtArray = new JSONArray(evtTrackJson);
			} catch (Exception e) {
				Logger.e("error #a005 : " + e.toString());
			}
		}
		
		// both configs must load before any image is prepared
		boolean hasConfig = true;

		try {
			// With no cfgJson, adType picks a bundled config: 0 and 1 each have their own, 4 and 5
			// share one, and any other adType leaves cfg null so hasConfig becomes false.
			if (cfgJson == null) {
				String cfg = null;
				
				switch(adType) {
				case 0:
					cfg = "dd3a0892ab0bd36ce67660467cb577a493ca065b7e07c4880958a26a5da9e43b3d41cb54eede58fa0f34860faf570a066ccaaa8dc7b40d1c4edf06fa5d5e88663a29b6be447cbada0809bb1c74f9b4983f66c31ac516274562b217f825453e4b8e925f11b91c41dc354553ea7835ac78c92052b9ac65d574b49f977f534a42193fb0f27258b8e63d0fca650e8308afe83f4b1a7e39a1b32e02c2b2573f75eb480bce83317ebd34771acc1758916ef8c07438d2401437580dc0dd7f43710f395b0dfa6f3e37b4e627c62152713691bdfd17d1a0f3624bb7c0da41a277fc03fab3d53796f985ec5bae223bb0e89ff8798fa124828cc4118fa632abe7649e58782476ccea82740dcb5ac1d80d2d32a53b82c030ef42fad46f960c84ce2825aadb7615a61a4ce854183da2ec379a0ddf3c314115c60014e8293b";
					break;
				case 1:
					cfg = "dd3a0892ab0bd36ce67660467cb577a493ca065b7e07c4880958a26a5da9e43b3d41cb54eede58fa0f34860faf570a066ccaaa8dc7b40d1c4edf06fa5d5e88663a29b6be447cbada0809bb1c74f9b4983f66c31ac516274562b217f825453e4b8e925f11b91c41dc354553ea7835ac78cc3c5ce9bf70c872f9879c625d1c530433e6ea6a22c2e83359db7802a834a3eb3c564a6621b3fb3002c2b2573f75eb0c05c0d52063b11f5b00df081f8976e8c2202c804e1a775d35edc065587b49215314f42f3b0f98e121db255c362e89afb509d1a0f3624bb7c0905cf763ae0df4f3d00faaf586ef46fe3a23a2a081f82f8fa124828cd61f81e53faee96dd24060742894bc8c7a42c749d4d60a612abd299eda65af0abd9c2e8a58d6ce3a74e5986913e54c18e64c4872f4e43b80468a70701758d60959e611645508a3";
					break;
				case 4:
				case 5:
					cfg = "dd3a0892ab0bd36ce67660467cb577a493ca065b7e07c4880958a26a5da9e43b3d41cb54eede58fa0f34860faf570a066ccaaa8dc7b40d1c4edf06fa5d5e88663a29b6be447cbaab0e";
					break;
				}
				
				JSONObject cfgobj = null;
				if(cfg != null) {
					String cfgStr = StringDecryptor.decrypt(cfg);
					if(cfgStr != null) cfgobj = new JSONObject(cfgStr); 
				}
				
				if(cfgobj == null) {
					hasConfig = false;
				} else {
					config = cfgobj;
				}
			} else {
				// Invalid JSON here throws into the catch below, which clears hasConfig and skips
				// the config-dependent image stages.
				config = new JSONObject(cfgJson);
			}
		} catch(Exception e) {
			Logger.e("error #a002 : " + e.toString());
			hasConfig = false;
		}
		
		// With no configJson, viewType picks the bundled layout. Types 1, 3, 4 and 6 choose a
		// variant for adType 0 or 1 versus other types, type 5 has one layout, and any other
		// viewType clears hasConfig.
		if(hasConfig) {
			try {
				if(configJson == null) {
					String cfg = null;
					
					switch(viewType) {
					case 1:
						if(adType == 1 || adType == 0)
							cfg = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c359a18564e40f71c059ec050c4b389ca68ed2f1441c168405fc1e08cf286160f5e9513db39f1c45f04274a0fa893f618e148c5c270024e454aa210369089e8c0949f4061a80721000ac6530ef25982e5ce9ba78d86ffe879c71430e431169beea2261eea37059952c56fe0aaced37571a7e39fde72a4688f6423a72e10f05d6c67824a808701ad91c58916ea69f7727d2116b28";
						else
							cfg = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c359a18564e40f71c059ec050c4b389ca68ed2f1441c168405fc1e08cf286160f5e9513db39f1c45f04274a0fa893f618e148c5c270024e454aa210369089e8c0949f4061a80721000ac6530ef25982e5ce9ba78d86ffe879c71400e431169beea2261eea37059952c56fe0aaced37571a7e39e3e73c4688f6423a72e10f05d6c67824a808701ad91c58916ea69f7727d2116b28";
						break;
					case 3:
						if(adType == 1 || adType == 0)
							cfg = "dd3a158ff954d331b173655a31ec21f2c698011e1b46c7851f45f5245db5be3e33189700fcd433a3017f8145fc190d4b38e5b4c1daf2030418c712e91600cf65797cfbbf492ea2d44909a41132a6f9c22126d74bc943275362a70ae123086a4bc0c55f1ca61741ca355b57ef6b38ac6edf7b19afb9799e21a4958a71035f530824b0f2612cb8b97c1ac37858e65aeca63155512375b3f16a0888a0137531e00b558b9e3a24f3493543d202569a7cae803c79c00846790f709e9069417c5d5c1b4ead633d4afdb06dcd3a152e20c8afec1595fcb76549a5cf821ca325f20daca8c20dd7accbf74cf46c3bacb28ef72dcbf9368891d7118faf3babe762c84060676a94eada3318de77c5de0f607aa5318cc62cf908abd679dc5ac0c02674bddf6204db5314be135b64f4b460905fc73270591fcd1169e10d364d77e4322cf7a0496b7757565cefae8b2984a164353aad65a1b5999b7d4bfe4a762255455d530978d4ec4473cb68efd994d94ff88dadcf81d97878b330ef821831e0b1d74f855986c26fdef35efb013a70e05fdae865399faa296e6389e83deddb4657b3b4fdaaaa209fbbfe9be6ca745843301d2c42ebfd8db60e70687c0dcfab88da150416deb889ae6a1e953a9ec19b7346e0cd089f67b18dc3139e89ae9ed93188902d7ecc069d03676529ae9ee0f4297e59ac7f19252290211bb0743bf4cb2efe354cf3b7bb4c44a824e80bc0f854d6e72cf94f030d8966609842597077826991d816e010824da8d9a05a7daae5342e5b7bed8833932d32c53d5b85d33ccac3b33ca5d4a2e7c280ec7be03ef8c8f09632d786a6fbdf62134fcddea73b58926d0871612a1bbd03d1ce6e85082d6a7ea4e25f52506f63bb18e2255d0a3555af646a66be61a140d5347d82498856db8415b439200ac19a2e7d5e48b3305284d9b7aaeefb2b39b91df0708dbc0cc566019d362dad658d7fb868767060c520a8cf4f3cc823c625dd1024ea5acdb07d8a400daef4a9c5b51c1250e610c552e126ee9bc831d3e3513b820e3adf28c49cb363ac2bf72d4fc01295fa02c2f36a008a4aa3e5254281d6987ebc918347256afffbc9f610feb790d7a20b4223f66824214a7ac945bfa24b49a5943dfc9978432c4f5644080575c26a2a5d49e45214800cca81f7b41c544b955d7b2a9c77fceb6257c528fa04939d21c008";
						else
							cfg = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c346a58066ee0f71c059ec050c4b389cb98ad7f34e1c478a0dbd160088307931bda6512cacd45f09a60126a6b4da7e63c108c742274562b107ec340f2653ced61b01a6504fd265534ee7637fb473d12e11a7a476d239ac87d47f051c0b4338f1a93c65b8f02e578d7c19a802afea72031a2874f6a46a19f9a9";
						break;
					case 4:
						if(adType == 1 || adType == 0)
							cfg = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c358b8896fa3017f9654e5104b5320c9aa8191eb0d4518cf12bd4546cb6e3631aba01272e5820a5bb75a6ce1ff8d3d6dc94b8c05720024b206aa7a45365988970949f40002847e5d18b43d71ac23916517a5ef2b9e77bac7847f534d440027f7ea6a31b6e87e18db7415b249faa63c565f2b39ec9635";
						else
							cfg = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c358b8896fa3017f9654e5104b5320c9aa8191eb0d4518cf12bd4546cb6e3631aba01272e5820a5bb75a6ce1ff8d3d6dc94b8c05720024b206aa7a45355988970949f40002847e5d18b43d71ac23916517a5ef2b9e69bad1847f534d440027f7ea6a31b6e87e18db7415b249faa63c565f2b39ec9635";
						break;
					case 5:
						cfg = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c35dbe856ae50f71c059ec050c4b389ca291d2ff451c478a0dbd160088307931bda6512cacd45f09a60126a6b4da7e63c108c742274562b107ec340f2653ced51b01a6504fd265534ee7637fb473d12e11a7a476d239ac87ca7f131c0b4338f1a93c65b8f02e578d7c19a802afea72031a2874f6a46a19f9a9";
						
						break;
					case 6:
						if(adType == 1 || adType == 0)
							cfg = "dd3a158ff954d331b173655a31ec21f2c698011e1b46c7851f45f5245db5be3e33189700fcd433a3017f8145fc190d4b38e5b4c1daf2030418c712e61011de7f3935fbe7122abe861609e85a2face3942968c94b8c05720d29b206aa7a563459c0c55904a21b0cd22d0214bb3a6fbb6edf6d1ca2aa7f9e21b4c6842e5d4505082fb0f27261fea37c14c13f56fe1fb9f4351b026672fcaa2f0186f8132e7ae91e4fcecd6636e5497612c21b158976fbdc323b930d5a301d68839e284c7944640703e22f3544b3b0798b2756216bdae3a74b95f7a5605dfd97c614b62bef1fbca19e58d7bacbe045e56846f2ff8cf02d9dab368ad8961fd0eb25e0e96e9e5878373ecca1da3a05880484c51a7f6da5318c8231e71aef9c3dcd55c2966274f3972b5ca64818ad11112af4bf69c403c76a37550eea0659f91b340a6ffc2036b3ea0d7f7856584e92edcf7fdbfb710e20a770aab58f9b2d1ff35d3a2c4d134a0709058cb753648824a4cfcfd757bbdde68598e76579f864efd95e68afef8909d957d29e62c9b14df147387ee9518de86b2fdce6627b7ecfb77fb7d54818a6bfeaa6e63887edabcfa3d83c0a186c493c5ae5f690e352707d351f8aaa98da150b4596fe98b87148e67b85d4846446e0cd4c8279a3c989578f86acc89d31c6d86426b11d9110652f67ae95fba2757e01eb6508162e886f4ee03765bf9839f67106b7b6af4b54e37cb35d9fb119a5b628e258465ec5756cde034b3825cc3999c74df01ac45ce080e1483ff3eb7f2d0b20b98023897b69d62855d3c72ddd86e070e59bf4a29d8abe7bf732ed8da5ce228590b4ec922a184f8898e46d139467493f226a1bf755849c66c640686165f2ac120e422731ff4da770051a6743bf613e72ec6faf03d72c7d8a498856db8555b578670a80d9287f4f52ce691fda86a1f8f8e93773ef1fe63ad9ea0ed366019d232ba178bd62f3283131368e72fb89133c9064ca34fa0714f541c6fe228a4a57aab0e381b11d2b55ab508854a664b8f4c33ecfb6433997593797689ed6f727fb64bb160e9616d5e40291b52a188409a5ef1b538598db2eead2d1127f36bba294af40fda090c5ad044067ac7d26674a68d019e6ac005fe6da76f2df2f137206150443166290352a0b47ef1d59c51a8bccb9a6570a0ed15d206bda2ef7f56241c536f41795d07ea744956519196390346a85bf8973c8651a598390d2b111fb0c6d4953c4105a7a8f753ca8f81c4f0a3582f318e0";
						else
							cfg = "dd3a158ff954d331b173655a31ec21f2c69800112d49cccb4a6cac3c16e1e4627749c349a39177f44f38c001b7011019679cf5c1caf9544a4fc413bd0248d1283234fbf1123fa39b1259b95a7ae1e2992c6f8e53824e680827a34ca462106d0d988f095ff4435394671016ac7e3cfa2b922e4afae133dd77ffc2c8714b1c554d3fb0e47273f9ab731e8d274bf049a1e72450572a39abe9240bc3bb13244ef0";
						
						break;
					}
					
					JSONObject cfgobj = null;
					if(cfg != null) {
						String cfgStr = StringDecryptor.decrypt(cfg);
						if(cfgStr != null) cfgobj = new JSONObject(cfgStr); 
					}
					
					if(cfgobj == null) {
						hasConfig = false;
					} else {
						configObject = cfgobj;
					}
				} else {
					configObject = new JSONObject(configJson);
				}
			} catch(Exception e) {
				Logger.e("error #a004 : " + e.toString());
				hasConfig = false;
			}
		}

		// Only the keyed images below wait on hasConfig. The thumbnail, background and main image
		// after this block load whatever the config outcome.
		if(hasConfig) {
			try {
				if (imageJson != null && imageJson.length() > 0) {
					JSONObject obj = new JSONObject(imageJson);
					Iterator<String> iter = obj.keys();
					while(iter.hasNext()) {
						String key = iter.next();
						String url = obj.optString(key);
						// optString returns "" for a missing or empty value, so those keys are
						// skipped and never become empty entries.
						if(url.length() > 0) {
							images.put(key, new BitmapPair(context, url));
						}
					}
				}
			} catch (Exception e) {
				Logger.e("error #a001 : " + e.toString());
			}
			
			int evtCount = 0;
			
			if(evtArray != null) {
				evtCount = evtArray.length();
			}
			
			try {
				if (placementJson != null && placementJson.length() > 0) {
					JSONObject obj = new JSONObject(placementJson);
					Iterator<String> iter = obj.keys();
					while(iter.hasNext()) {
						String key = iter.next();
						String url = obj.optString(key);
						if(url.length() > 0) {
							BitmapPair bp = new BitmapPair(context, url);
							images.put(key, bp);
							// One BitmapPair is shared by the base key and every per-event key.
							// Example: key "btn" with 3 events puts "btn", "btn_0", "btn_1" and
							// "btn_2", all pointing to the same object.
							for(int i=0; i<evtCount; i++) {
								images.put(key+"_"+i, bp);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.e("error #a003 : " + e.toString());
			}
			
			// These puts run after the placement copies, so an event image whose key equals a
			// placement copy (name_i) replaces it.
			for(int i=0; i<evtCount; i++) {
				JSONObject evobj = evtArray.optJSONObject(i);
				if(evobj != null) {
					String imgurl = evobj.optString(StringDecryptor.decrypt("d6710c97ee54"));
					if(imgurl.length() > 0) {
						images.put(StringDecryptor.decrypt("d6710c97ee54")+"_"+i, new BitmapPair(context, imgurl));
					}
				}
			}
			
			// close buttons without a loaded image fall back to the bundled shape
			for(String key : images.keySet()) {
				// The match is a substring test, so any key containing "close" qualifies.
				// Replacing the value of an existing key during keySet iteration is not a
				// structural change to the HashMap, so the loop can continue.
				if(key.contains("close")) {
					BitmapPair bp = images.get(key);
					if(bp != null && bp.firstImage != null) {
						continue;
					}
					
					// The bundled drawable is drawn at its intrinsic size onto an ARGB_8888
					// bitmap, and that bitmap becomes the close button image.
					Drawable drawable = context.getResources().getDrawable(R.drawable.btn_close_shape);
					Bitmap image = Bitmap.createBitmap(drawable.getIntrinsicWidth(), 
		                                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas can = new Canvas(image);
					drawable.setBounds(0, 0, can.getWidth(), can.getHeight());
					drawable.draw(can);
					BitmapPair pair = new BitmapPair(image);
					
					images.put(key, pair);
				}
			}
		}

		// A thumbnail URL whose BitmapPair has no first image fails the whole parse as "C1"
		// (FAIL_NO_IMAGE). On success the thumbnail's pixel size sets width and height.
		if (thumbUrl != null && thumbUrl.length() > 0) {
			BitmapPair bp = new BitmapPair(context, thumbUrl);
			if (bp.firstImage == null) {
				this.failed = true;
				this.errorCode = "C1";
				return;
			}

			this.images.put(StringDecryptor.decrypt("c77c089be85694"), bp);
			this.images.put(StringDecryptor.decrypt("c77c089be8569439"), bp);

			if (bp.firstImage != null) {
				this.width = bp.firstImage.getWidth();
				this.height = bp.firstImage.getHeight();
			}
		}
		 
		// Unlike the thumbnail, a background that fails to load is still stored and does not fail
		// the parse.
		if(backgroundUrl != null && backgroundUrl.length() > 0) {
			BitmapPair bp = new BitmapPair(context, backgroundUrl);
			 this.images.put(StringDecryptor.decrypt("c77c0895e65f"), bp);
			 this.images.put(StringDecryptor.decrypt("c77c0895e65fc3"), bp);
		}
		 
		if(imageUrl != null && imageUrl.length() > 0) {
			this.images.put(StringDecryptor.decrypt("c77c0c97fb5a"), new BitmapPair(context, imageUrl));
		}
		
		// Wi-Fi counts as connected when connection info exists with a non-zero IP address. If
		// reading it throws, isWifi stays false, so available is cleared. On Wi-Fi, networkCheck
		// becomes 1.
		if(networkCheck != 1) {
			boolean isWifi = false;
			try {
				WifiManager wfManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wfi = wfManager.getConnectionInfo();
				isWifi = ((wfi != null && wfi.getIpAddress() != 0) ? true : false);
			} catch (Exception e) {
				Logger.e("error #f006 : " + e.toString());
			}
			
			if(isWifi == true) {
				this.networkCheck = 1;
			}
			else {
				this.available = false;
			}
		}
		
		// Runs only when the ad is still available and has a local path. A null result fails the
		// parse as "C1", an empty string only clears available, and any other result replaces
		// localPath.
		if(this.available && this.localPath != null) {
			String downResult = ImageDownloader.downloadFile(context, this.localPath);
			
			if(downResult == null) {
				this.failed = true;
				this.errorCode = "C1";
				return;
			}
			else if(downResult.equals("")) {
				this.available = false;
			}
			else {
				this.localPath = downResult;
			}
		}

		// Reached only when no stage returned early. errorCode still holds "S" from the response
		// check.
		this.failed = false;
	}
}
