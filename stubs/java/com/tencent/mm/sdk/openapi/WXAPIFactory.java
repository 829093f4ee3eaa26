// Stand-in for the WeChat SDK's WXAPIFactory: an IWXAPI that answers like WeChat on this device would.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	/** The WeChat user signed in on this device; sign-in answers the auth code "wxcode_" + deviceUser. */
	public static String deviceUser = "wx_device_user";

	private static boolean nextPayOk, nextShareCancel;

	/** For tests: the next payment answers ERR_OK instead of ERR_USER_CANCEL (one payment only). */
	public static void setNextPayResultOk() {
		nextPayOk = true;
	}

	/** For tests: the user backs out of the next share in WeChat (ERR_USER_CANCEL instead of ERR_OK). */
	public static void setNextShareCancelled() {
		nextShareCancel = true;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private static final String TYPE = "wxstub_type", ERR = "wxstub_errcode", CODE = "wxstub_code",
				STATE = "wxstub_state";
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent();
			String activity = ".wxapi.WXEntryActivity";
			if (req instanceof SendAuth.Req) {
				intent.putExtra(ERR, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(CODE, "wxcode_" + deviceUser);
				intent.putExtra(STATE, ((SendAuth.Req) req).state);
			} else if (req instanceof SendMessageToWX.Req) {
				intent.putExtra(ERR, nextShareCancel ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK);
				nextShareCancel = false;
			} else if (req instanceof PayReq) {
				intent.putExtra(ERR, nextPayOk ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
				nextPayOk = false;
				activity = ".wxapi.WXPayEntryActivity";
			} else {
				return false;
			}
			intent.putExtra(TYPE, req.getType());
			intent.setClassName(context, context.getPackageName() + activity);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(TYPE)) {
				return false;
			}
			BaseResp resp;
			int type = intent.getIntExtra(TYPE, 0);
			if (type == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(CODE);
				auth.state = intent.getStringExtra(STATE);
				resp = auth;
			} else if (type == SendMessageToWX.TYPE) {
				resp = new SendMessageToWX.Resp();
			} else if (type == PayResp.TYPE) {
				resp = new PayResp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra(ERR, 0);
			handler.onResp(resp);
			return true;
		}
	}
}
