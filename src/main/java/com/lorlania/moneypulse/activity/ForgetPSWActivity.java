/*
 * Resets a forgotten password. NextClick checks the form in order (phone present, phone valid,
 * code present, password present, length 6 to 12, both entries equal) and shows the first failing
 * message as a toast; only a form passing all checks reaches forgetPSW, which posts to
 * User/reset_password. GetCodeClick checks the phone the same way and asks Domain/verify_code to
 * send a code.
 */
package com.lorlania.moneypulse.activity;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.TextUtil;
import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.view.UnderlineTextView;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPSWActivity extends BaseActivityWithSwipe
{
	private EditText forget_phone;
	private EditText forget_code;
	private EditText forget_psw;
	private EditText forget_again;
	private FilterButton forget_confirm;
	private UnderlineTextView forget_getcode;
	
	@Override
	public void updateUI(Message msg)
	{

	}

	@Override
	public void initUI()
	{
		setTitle(getIntent().getStringExtra("title"));
		
		forget_phone=(EditText)viewId(R.id.forget_phone);
		forget_code=(EditText)viewId(R.id.forget_code);
		forget_psw=(EditText)viewId(R.id.forget_psw);
		forget_again=(EditText)viewId(R.id.forget_again);
		forget_confirm=(FilterButton)viewId(R.id.forget_confirm);
		forget_getcode=(UnderlineTextView)viewId(R.id.forget_getcode);
		
	}

	@Override
	public void regUIEvent()
	{
		
	}

	@Override
	public int getLayout()
	{
		return R.layout.activity_forget_psw;
	}
	
	/**
	 * Has the public (View) signature a layout onClick attribute needs; no listener is set in
	 * regUIEvent.
	 */
	public void NextClick(View v)
	{
		if(getEditTextString(forget_phone).isEmpty()){
			toastShort("请输入手机号");
		}else if(!TextUtil.isMobileNumber(getEditTextString(forget_phone))){
			toastShort("请输入规范的手机号");
		}else if(getEditTextString(forget_code).isEmpty()){
			toastShort("请输入验证码");
		}else if(getEditTextString(forget_psw).isEmpty()){
			toastShort("请输入密码");
		}else if(getEditTextString(forget_psw).length()>=6&&getEditTextString(forget_psw).length()<=12){
			if(getEditTextString(forget_psw).equals(getEditTextString(forget_again))){
				forgetPSW();
			}else{
				toastShort("两次密码不一样！");
			}
		}else{
			toastShort("请输入6到12位的密码");
		}
		
	}
	
	private void forgetPSW(){
		HashMap<String, String> params=new HashMap<String, String>();
		// Sends the stored token together with the form values; password1 lets the server compare
		// both entries too.
		params.put("token",Application.pre.getStringValue("token"));
		params.put("phone", getEditTextString(forget_phone));
		params.put("password", getEditTextString(forget_psw));
		params.put("code", getEditTextString(forget_code));
		params.put("password1", getEditTextString(forget_again));
		aq.progress(setMessageForProgessDialogAdd("正在提交...")).ajax(Application.URL_LOCAL+"User/reset_password", params, JSONObject.class, new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject object,AjaxStatus status)
			{
				if(object == null){
					toastShort("网络加载慢，请稍候重试。");
					return;
				}
				Application.LogInfo("object", object.toString());
				// Code "1" shows the server message and closes the screen; any other code shows
				// the message and keeps the form.
				if("1".equals(object.optString("code"))){
					toastShort(object.optString("msg"));
					finish();
				}else{
					toastShort(object.optString("msg"));
				}
			}
		});
	}
	
	public void GetCodeClick(View v)
	{
		getCode();
	}
	
	/**
	 * Params are built before validation but sent only when the phone passes both checks; "isreg"
	 * is fixed at "1".
	 */
	private void getCode(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("phone", getEditTextString(forget_phone));
		params.put("isreg", "1");
		if(getEditTextString(forget_phone).isEmpty()){
			toastShort("请输入手机号");
		}else if(!TextUtil.isMobileNumber(getEditTextString(forget_phone))){
			toastShort("请输入规范的手机号");
		}else{
			aq.progress(setMessageForProgessDialogAdd("正在获取")).ajax(Application.URL_LOCAL+"Domain/verify_code", params, JSONObject.class, new AjaxCallback<JSONObject>()
			{
				@Override
				public void callback(String url, JSONObject object,AjaxStatus status)
				{
					// A null reply means no JSON arrived; both code branches below show the
					// server's "msg".
					if(object == null){
						toastShort("网络加载慢，请稍候重试。");
						return;
					}
					if("1".equals(object.optString("code"))){
						toastShort(object.optString("msg"));
					}else{
						toastShort(object.optString("msg"));
					}
				}
			});
		}
	}
}
