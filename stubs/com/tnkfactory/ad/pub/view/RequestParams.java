// Stand-in for the ad SDK's RequestParams: the session values an ad's row carries, sent back with its
// later calls under the same (hidden) keys.
package com.tnkfactory.ad.pub.view;

import com.tnkfactory.framework.vo.ValueObject;

public class RequestParams {
	public Object firstValue, secondValue, optionalValue;

	public RequestParams(ValueObject row) {
		firstValue = row.get(StringDecryptor.decrypt("c47105a9e85c85"));
		secondValue = row.get(StringDecryptor.decrypt("d66a0895ec6e8572e37a"));
		optionalValue = row.get(StringDecryptor.decrypt("c36015a9ed50856a"));
	}
}
