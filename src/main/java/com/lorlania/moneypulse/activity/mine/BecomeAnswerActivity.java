/*
 * Form for applying as an answerer: it collects name, introduction, price, company and position,
 * plus at most one service tag from four checkboxes, and posts them with the stored token to the
 * open_hand endpoint. initUI binds the fields and sets this activity as listener on each checkbox;
 * onCheckedChanged unchecks any box that would leave more than one checked. On reply code "1" it
 * sets RESULT_OK, shows the server message and closes.
 */
package com.lorlania.moneypulse.activity.mine;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BecomeAnswerActivity extends BaseActivityWithSwipe implements CompoundButton.OnCheckedChangeListener{
	private EditText become_answer_introduce;
	private EditText become_answer_money;
	private EditText become_answer_company_name;
	private EditText become_answer_company_posi;
	private EditText become_answer_name;
	/**
	 * Rebuilt on each save from the labels of checked boxes, each one prepended with a trailing
	 * comma.
	 */
	private String service = "";
	/**
	 * Filled in the fixed order rb_1 to rb_4 by initCheckbox; both setInfo and onCheckedChanged
	 * walk this list.
	 */
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	private CheckBox rb_1, rb_2, rb_3, rb_4;
	
	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		become_answer_name = (EditText) viewId(R.id.become_answer_name);
		become_answer_introduce = (EditText) viewId(R.id.become_answer_introduce);
		become_answer_money = (EditText) viewId(R.id.become_answer_money);
		become_answer_company_name = (EditText) viewId(R.id.become_answer_company_name);
		become_answer_company_posi = (EditText) viewId(R.id.become_answer_company_posi);
		initCheckbox();
	}

	@Override
	public void regUIEvent() {
		
	}

	@Override
	public int getLayout() {
		return R.layout.activity_become_answer;
	}
	public void OpenClick(View view ){
		setInfo();
	}
	/**保存信息**/
	public void setInfo(){
		// Reset first so a second tap on the button does not append to the previous selection.
		service = "";
		for (int i = 0; i < checkBoxs.size(); i++) {
			if (checkBoxs.get(i).isChecked()) {
				// Prepending reverses order: with boxes labelled A and C checked the result is
				// "C,A,", while the usual single choice A gives "A,".
				service=checkBoxs.get(i).getText()+","+service;
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("info", getEditTextString(become_answer_introduce));
		params.put("problem_price", getEditTextString(become_answer_money));
		params.put("u_name", getEditTextString(become_answer_name));
		params.put("company_name", getEditTextString(become_answer_company_name));
		params.put("company_posi", getEditTextString(become_answer_company_posi));
		// 去掉末尾的逗号
		params.put("share_tab", service.isEmpty() ? "" : service.substring(0,service.length()-1));
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在保存...")).ajax(Application.URL_LOCAL + "Interlocution/open_hand", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						if (object == null) {
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						Application.LogInfo("json", object.toString());
						// Only code "1" counts as success; any other code shows the server message
						// and keeps the form open for another try.
						if ((object.optString("code")).equals("1")) {
							setResult(RESULT_OK);
							toastShort(object.optString("msg"));
							finish();
						} else {
							toastShort(object.optString("msg"));
						}
					}
				});
	
	}
	private void initCheckbox() {
		rb_1 = (CheckBox) viewId(R.id.rb_1);
		rb_2 = (CheckBox) viewId(R.id.rb_2);
		rb_3 = (CheckBox) viewId(R.id.rb_3);
		rb_4 = (CheckBox) viewId(R.id.rb_4);

		checkBoxs.add(rb_1);
		checkBoxs.add(rb_2);
		checkBoxs.add(rb_3);
		checkBoxs.add(rb_4);

		for (int i = 0; i < checkBoxs.size(); i++) {
			checkBoxs.get(i).setOnCheckedChangeListener(this);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The count is taken after the change is applied: checking a second box gives 2 and that
		// box is unchecked again, which fires this listener once more with a count of 1 and does
		// nothing.
		int num = 0;
		for (int i = 0; i < checkBoxs.size(); i++) {
			if (checkBoxs.get(i).isChecked()) {
				num++;
			}
		}
		if (num > 1) {
			buttonView.setChecked(false);
			toastShort("最多只能选择1项");
		}
	}
}
