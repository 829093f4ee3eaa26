/*
 * Shows the outcome of a WeChat payment as a dialog-sized activity. onCreate copies
 * PayDialog.where, which selects the broadcast sent on success and the screen the confirm button
 * opens. onResp acts only on type-5 responses. On success it broadcasts an "ispay" result,
 * dismisses PayDialog, and then either shows a success message (where 1 or 4) or closes at once.
 */
package com.lorlania.moneypulse.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.mine.MyInquireAActivity;
import com.lorlania.moneypulse.activity.mine.MyQandAActivity;
import com.lorlania.moneypulse.dialog.PayDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 功能描述: 微信支付返回类
 * 项目名称: MoneyPulse
 * 包          名: com.lorlania.moneypulse.wxapi
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
	private IWXAPI api;
	/**
	 * A copy taken in onCreate, so later changes to PayDialog.where are not seen.
	 */
	private int where;
	private LinearLayout pay_result;
	private TextView state_title;
	private FilterButton state_confirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// 使对话框宽度为屏幕宽度90%
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// Sets the width to 90% of the screen width; for example, 1080 becomes 972.
		params.width = (int) (Application.getInstance().getWindowWith() * 0.9);
		win.setAttributes(params);
		where = PayDialog.where;
		state_title = (TextView) findViewById(R.id.state_title);
		pay_result = (LinearLayout) findViewById(R.id.pay_result);
		state_confirm = (FilterButton) findViewById(R.id.state_confirm);
		findViewById(R.id.state_cancel).setOnClickListener(this);
		findViewById(R.id.state_confirm).setOnClickListener(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// type 5 is the WeChat pay response
		if (resp.getType() == 5) {
			// The code is turned into a string so that the switch can match "-1", "-2" and "0". A
			// "-1" is only logged, and the dialog is left open.
			String errCode = String.valueOf(resp.errCode);
			switch (errCode) {
			case "-1":
				Application.LogInfo("errCode", "微信支付调起错误!可能的原因：reprepayid有误、签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
				break;
			case "-2":
				Application.LogInfo("errCode", "微信支付取消!");
				PayDialog.payDialog.dismiss();
				state_title.setText("微信支付取消");
				// After a cancel, the confirm button is hidden, so only cancel can close the
				// screen.
				state_confirm.setVisibility(View.GONE);
				break;
			case "0":
				Application.LogInfo("errCode", "订单支付成功!");
				// where 1 and 4 broadcast ispay "1", where 2 sends it on "pay", where 3 sends it
				// on "AudioVisualDetailspay", and where 5 sends ispay "2" on the same action as 4.
				// Any other value sends nothing.
				if (where == 1 || where == 4) {
					Intent intent = new Intent();
					intent.putExtra("ispay", "1");
					if (where == 1) {
						intent.setAction("RewardQuizpay");
					} else if (where == 4) {
						intent.setAction("AnswerHomepagepay");
					}
					this.sendBroadcast(intent);
				} else if (where == 2) {
					Intent intent = new Intent();
					intent.setAction("pay");
					intent.putExtra("ispay", "1");
					this.sendBroadcast(intent);
				} else if (where == 3) {
					Intent intent = new Intent();
					intent.setAction("AudioVisualDetailspay");
					intent.putExtra("ispay", "1");
					this.sendBroadcast(intent);
				} else if (where == 5) {
					Intent intent = new Intent();
					intent.setAction("AnswerHomepagepay");
					intent.putExtra("ispay", "2");
					this.sendBroadcast(intent);
				}

				if (where == 1) {
					state_title.setText("发布成功");
					state_confirm.setText("去我发布的打听看看");
				} else if (where == 4) {
					state_title.setText("提问成功");
					state_confirm.setText("去我问的看看");
				} else {
					pay_result.setVisibility(View.GONE);
					finish();
				}
				PayDialog.payDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Confirm opens MyInquireAActivity (type "1" or "2") for where 1 or 2, or MyQandAActivity
		// for where 4. For any other value it only closes.
		switch (v.getId()) {
		case R.id.state_cancel:
			finish();
			break;
		case R.id.state_confirm:
			Intent intent = null;
			if (where == 1) {
				intent = new Intent(WXPayEntryActivity.this, MyInquireAActivity.class);
				intent.putExtra("type", "1");
			} else if (where == 2) {
				intent = new Intent(WXPayEntryActivity.this, MyInquireAActivity.class);
				intent.putExtra("type", "2");
			} else if (where == 4) {
				intent = new Intent(WXPayEntryActivity.this, MyQandAActivity.class);
				intent.putExtra("type", "2");
			}
			if (intent != null) {
				startActivity(intent);
			}
			finish();
			break;
		}
	}

}
