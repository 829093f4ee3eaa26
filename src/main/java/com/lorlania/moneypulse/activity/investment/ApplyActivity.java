/*
 * Collects an investment application form and posts it to the server, with a dropdown popup for
 * choosing the stage category. initUI binds the fields, measures the chooser text's natural width
 * and builds the popup. Building the popup also starts loading the category list into typeList.
 * Picking a category stores its id in stage, and the radio group sets lead to "1" or "0" while
 * showing or hiding the lead-name field. SubmitClick sends all fields in one request, and a
 * success response shows the server message and closes the screen.
 */
package com.lorlania.moneypulse.activity.investment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.adapter.listViews_adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyActivity extends BaseActivityWithSwipe {
	private EditText apply_name, apply_money, apply_shares, apply_introduce,
			apply_contacts, apply_phone, apply_vote_name;
	private LinearLayout apply_choose_ll;
	private TextView apply_choose;
	private RadioGroup apply_rg;
	/**
	 * lead starts as "1" before any radio change. stage stays empty until a category is picked, so
	 * a submit without a choice sends stage as an empty string.
	 */
	private String lead = "1", stage = "";
	private ListView Sort_listView;// 弹出框
	private PopupWindow popupWindow;
	/**
	 * Natural width of the chooser text in pixels, measured once in initUI; the popup is made 100
	 * pixels wider than this.
	 */
	private int width;

	private ArrayList<HashMap<String, String>> typeList = new ArrayList<HashMap<String, String>>();

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setTitle("申请上合投");
		apply_name = (EditText) viewId(R.id.apply_name);
		apply_money = (EditText) viewId(R.id.apply_money);
		apply_shares = (EditText) viewId(R.id.apply_shares);
		apply_vote_name = (EditText) viewId(R.id.apply_vote_name);
		apply_introduce = (EditText) viewId(R.id.apply_introduce);
		apply_contacts = (EditText) viewId(R.id.apply_contacts);
		apply_choose_ll = (LinearLayout) viewId(R.id.apply_choose_ll);
		apply_phone = (EditText) viewId(R.id.apply_phone);
		apply_choose = (TextView) viewId(R.id.apply_choose);
		apply_rg = (RadioGroup) viewId(R.id.apply_rg);

		// UNSPECIFIED specs let the view report its content size by itself, so the width does not
		// depend on layout having already run.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		apply_choose.measure(w, h);
		width = apply_choose.getMeasuredWidth();
		// setpopu reads width, so it must run after the measurement above.
		setpopu();
	}

	@Override
	public void regUIEvent() {
		apply_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.apply_yes:
							lead = "1";
							apply_vote_name.setVisibility(View.VISIBLE);
							break;
						case R.id.apply_no:
							lead = "0";
							apply_vote_name.setVisibility(View.GONE);
							break;
						}
					}
				});
		apply_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new adapter is set on each click, so the popup shows whatever typeList holds
				// at the moment of the click.
				Sort_listView
						.setAdapter(new listViews_adapter(ApplyActivity.this,
								typeList));
				popupWindow.showAsDropDown(v);
			}
		});
	}

	public void SubmitClick(View view) {
		apply();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_apply;
	}

	// 弹出popu
	@SuppressLint("InflateParams")
	private void setpopu() {
		// The category request starts before the popup exists. Its callback only fills typeList,
		// and the list view gets an adapter only when the chooser is clicked.
		getTypeList();
		View layout = LayoutInflater.from(this).inflate(
				R.layout.listviews_activity, null);
		Sort_listView = (ListView) layout.findViewById(R.id.Sort_listViews);
		Sort_listView.setDividerHeight(0);
		// The popup has a fixed height of 450 pixels and a width of the measured text width plus
		// 100. For example, a 200-pixel label gives a 300-by-450 popup.
		popupWindow = new PopupWindow(layout, width + 100, 450);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(layout);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.et_shape));
		popupWindow.update();
		Sort_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						popupWindow.dismiss();
						apply_choose.setText(typeList.get(position)
								.get("catename"));
						// position indexes typeList directly, so the adapter must show the
						// typeList rows in order with no extra rows.
						stage = typeList.get(position).get("id");
					}
				});
	}

	private void apply() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("project_name", getEditTextString(apply_name));
		params.put("stage", stage);
		params.put("price", getEditTextString(apply_money));
		params.put("share", getEditTextString(apply_shares));
		params.put("lead", lead);
		// lead_name is sent even when lead is "0" and the field is hidden, carrying whatever text
		// the field still holds.
		params.put("lead_name", getEditTextString(apply_vote_name));
		params.put("info", getEditTextString(apply_introduce));
		params.put("user_name", getEditTextString(apply_contacts));
		params.put("phone", getEditTextString(apply_phone));
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "Prosk/apply_investment", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							Application.LogInfo("put_questions", json.toString());
							// On code "1" the screen closes after the toast. Any other code keeps
							// the form open with its input, so it can be corrected and submitted
							// again.
							if (json.optString("code").equals("1")) {
								toastShort(json.optString("msg"));
								finish();
							} else {
								toastShort(json.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getTypeList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "Domain/getcate?t=6", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							Application.LogInfo("nearby_people", json.toString());
							if (json.optString("code").equals("1")) {
								JSONArray array = json.getJSONArray("data");
								int len = array.length();
								if (len > 0) {
									for (int i = 0; i < len; i++) {
										JSONObject info = array
												.getJSONObject(i);
										HashMap<String, String> data = new HashMap<String, String>();
										data.put("id", info.optString("id"));
										data.put("catename",
												info.optString("catename"));
										// Entries are appended without clearing, so typeList is
										// filled only by the single load that setpopu starts.
										typeList.add(data);
									}
								}
							} else {
								toastShort(json.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
