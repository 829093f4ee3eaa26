/*
 * Entry screen offering WeChat login, phone login, registration, password reset and a terms page.
 * initUI registers with the WeChat API and wires the two login buttons; regUIEvent wires the terms
 * link. WeChat login shows a progress dialog that onResume dismisses when the screen comes back.
 */
package com.lorlania.moneypulse.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.mine.BoundPhoneActivity;
import com.lorlania.moneypulse.activity.mine.WebActivity;
import com.lorlania.moneypulse.util.CommonUtils;
import com.lorlania.moneypulse.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LoginActivity extends BaseActivityWithBack
{

	/**
	 * Static reference set to the latest instance in initUI.
	 */
	public static LoginActivity loginActivity;

	private TextView tv_login_xy;
	private FilterButton login_entry;
	private FilterButton login_phone_entry;
	private IWXAPI api;

	@Override
	public void updateUI(Message msg)
	{

	}

	@Override
	public void initUI()
	{
		this.loginActivity = this;
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		tv_login_xy =(TextView) viewId(R.id.tv_login_xy);
		login_entry=(FilterButton)findViewById(R.id.login_entry);
		login_phone_entry=(FilterButton)findViewById(R.id.login_phone_entry);
		login_entry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each button skips clicks that CommonUtils counts as fast double clicks.
				if (!CommonUtils.isFastDoubleClick())
				{
					showProgressDialog("正在微信登录...", false);
					// Sets the shared static flag to 100 before the auth request leaves, so it is
					// in place for the reply.
					WXEntryActivity.flag=100;
					SendAuth.Req req = new SendAuth.Req();
					// Asks WeChat for user-info authorization; the state string comes back with
					// the reply.
					req.scope = "snsapi_userinfo";
					req.state = "moneypluse";
					api.sendReq(req);
				}
			}
		});
		login_phone_entry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!CommonUtils.isFastDoubleClick())
				{
					// Opens phone login with type "2".
					startActivity(new Intent(LoginActivity.this, BoundPhoneActivity.class).putExtra("type","2"));
				}
			}
		});

	}

	@Override
	public void regUIEvent()
	{
		tv_login_xy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!CommonUtils.isFastDoubleClick())
				{
					goActivity(WebActivity.class);
				}
			}
		});

	}

	public void RegisterClick(View v)
	{
		goActivity(RegisterActivity.class);
	}

	public void ForgetClick(View v)
	{
		goActivity(new Intent(this, ForgetPSWActivity.class).putExtra("title", "忘记密码"));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Clears the WeChat login dialog when the user returns from WeChat or any other screen.
		dismissProgressDialog();
	}

	@Override
	public int getLayout()
	{
		return R.layout.activity_login;
	}

}
