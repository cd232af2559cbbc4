// Stand-in for the ad SDK's Vdo_iconsVO: one video icon of an ad.
package com.tnkfactory.ad.pub.model;

import java.util.Map;

public class Vdo_iconsVO {
	public String icon_url;

	public void parser(Map<String, Object> row) {
		Object url = row.get("icon_url");
		icon_url = url == null ? null : url.toString();
	}
}
