// Stand-in for Cauly's CaulyAdInfo: the app code an ad is requested for.
package com.fsn.cauly;

public class CaulyAdInfo {
	final String appCode;

	CaulyAdInfo(String appCode) {
		this.appCode = appCode;
	}
}
