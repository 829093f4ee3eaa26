// Stand-in for the WeChat SDK's PayResp: the answer to a WeChat Pay request (type 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public static final int TYPE = 5;

	@Override
	public int getType() {
		return TYPE;
	}
}
