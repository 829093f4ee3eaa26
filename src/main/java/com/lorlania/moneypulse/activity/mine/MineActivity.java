/*
 * The personal-center screen loads the signed-in user's profile from the server, fills the header
 * views with it, and routes taps to other screens. getInfo posts the stored token to
 * "Interlocution/my" and, when code is "1", fills the views and stores grade and isbang in fields
 * that later click handlers read, so those handlers see whatever the latest successful response
 * set (null before one arrives). getInfo is called from initUI, from every onResume and after a
 * request-1 result comes back OK. getCity fetches a category list only from initUI and caches its
 * JSON text in preferences. Nearly every tap handler first asks CommonUtils.isFastDoubleClick so a
 * quick second tap does not open a screen twice.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithBack;
import com.lorlania.moneypulse.activity.answer.PDFListActivity;
import com.lorlania.moneypulse.activity.find.ProjectActivity;
import com.lorlania.moneypulse.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineActivity extends BaseActivityWithBack {

	private CircleImageView homepage_avatar;
	public static boolean isRefresh = false;
	/**
	 * Grade from the last successful profile response; "0" shows the white personal-data row and
	 * makes LightClick open BecomeAnswerActivity, any other value shows the blue row and opens
	 * MyServiceActivity.
	 */
	private String grade;
	/**
	 * Passed unchanged as the "isbang" extra to AccountSettingActivity; stays null until getInfo
	 * has succeeded once.
	 */
	private String isbang;
	/**
	 * Holds the last getcate response whose code was "1"; a later success replaces it.
	 */
	private JSONObject mJsonObj = null;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		homepage_avatar = (CircleImageView) viewId(R.id.homepage_avatar);
		// getCity runs only here, so the category cache is refreshed once per screen creation, not
		// on resume.
		getInfo();
		getCity();

	}

	@Override
	public void regUIEvent() {

		// Both this row and the white row below open the same PerfectDataActivity.
		aq.id(R.id.ll_go_grxx).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!CommonUtils.isFastDoubleClick()) {
					goActivity(PerfectDataActivity.class);
				}
			}
		});

		aq.id(R.id.ll_white_go_grzl).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!CommonUtils.isFastDoubleClick()) {
					goActivity(PerfectDataActivity.class);
				}
			}
		});

		aq.id(R.id.ll_homepage_audio).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!CommonUtils.isFastDoubleClick()) {
					Intent mIntent = new Intent(MineActivity.this,
							MyQandAActivity.class);
					mIntent.putExtra("type", "1");
					startActivity(mIntent);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the profile whenever the screen comes back to the front, so edits made in
		// screens opened from here show up.
		getInfo();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_mine;
	}

	/**
	 * 我的基本资料
	 */
	private void getInfo() {

		Map<String, String> params = new HashMap<String, String>();
		// The session token saved in preferences is the only request parameter.
		params.put("token", Application.pre.getStringValue("token"));
		Application.LogInfo("params", params.toString());
		aq.ajax(Application.URL_LOCAL + "Interlocution/my", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

						try {
							Application.LogInfo("my", json.toString());
							// The code is compared as text; any other value toasts the server's
							// msg and hands it to isOverdue.
							if (json.optString("code").equals("1")) {
								JSONObject datas = json.getJSONObject("data");
								grade = datas.optString("grade");
								isbang = datas.optString("isbang");
								Application.pre.setStringValue("wx_name",
										datas.optString("wx_name"));
								// A missing grade becomes "" through optString, which is not "0",
								// so the blue row is shown, the same as for an answerer.
								if (!"0".equals(grade)) {
									aq.id(R.id.ll_white_go_grzl).visibility(
											View.GONE);
									aq.id(R.id.ll_blue_go_grzl).visibility(
											View.VISIBLE);
								} else {
									aq.id(R.id.ll_white_go_grzl).visibility(
											View.VISIBLE);
									aq.id(R.id.ll_blue_go_grzl).visibility(
											View.GONE);

								}
								// An empty avatar URL falls back to the bundled default image
								// instead of asking AQuery to load "".
								if ("".equals(datas.optString("avater"))) {
									homepage_avatar
											.setImageResource(R.drawable.icon_default_img);
								} else {
									aq.id(R.id.homepage_avatar).image(
											datas.optString("avater"));
								}
								aq.id(R.id.homepage_name).text(
										datas.optString("u_name"));
								aq.id(R.id.homepage_info).text(
										datas.optString("info"));
								aq.id(R.id.homepage_city).text(
										datas.optString("city"));
								aq.id(R.id.tv_mine_bq).text(
										datas.optString("cate_type"));

								// Units are appended after the raw value; a missing "money" leaves
								// only "元" on screen.
								aq.id(R.id.homepage_incoincome).text(
										datas.optString("money") + "元");
								aq.id(R.id.homepage_audio).text(
										datas.optString("eavesdropping") + "个");
								aq.id(R.id.homepage_heat).text(
										datas.optString("browse") + "人");
								// Position and company are joined with " | "; if both are missing
								// the label reads just " | ".
								aq.id(R.id.homepage_position).text(
										datas.optString("company_posi")
												+ " | "
												+ datas.optString("company_name"));
								JSONArray share_tab = datas
										.optJSONArray("share_tab");
								// Only the first tag is shown; without a share_tab array the label
								// keeps its earlier text.
								if (share_tab != null) {
									aq.id(R.id.homepage_lable1).text(
											share_tab.optString(0));
								}

							} else {
								toastShort(json.optString("msg"));
								isOverdue(json.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getCity() {
		HashMap<String, String> p = new HashMap<String, String>();
		// The category type travels in the query string; the body map stays empty.
		aq.ajax(Application.URL_LOCAL + "Domain/getcate?t=2", p,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {
						// failed request delivers no JSON
						if (response == null) {
							return;
						}
						Application.LogInfo("getcate", response.toString());
						if (response.optString("code").equals("1")) {
							mJsonObj = response;
							pre.setStringValue("mJsonObj",
									mJsonObj.toString());
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one LightClick uses, so the profile is reloaded only after that
		// screen returns RESULT_OK.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			getInfo();
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void MyInvewtmentClick(View view) {
		// 我的投资
		goActivity(MyInvestmentActivity.class);
	}

	public void WechatNumberClick(View view) {
		// 编辑微信号
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(MineActivity.this,
					WechatNumberActivity.class);
			// The uid comes from preferences, not from the profile response.
			intent.putExtra("uid", Application.pre.getStringValue("uid"));
			startActivity(intent);
		}
	}

	public void ProjectInformationClick(View view) {
		// 项目资料
		if (!CommonUtils.isFastDoubleClick()) {
			goActivity(PDFListActivity.class);
		}
	}

	public void UserHomepageClick(View view) {
		// 个人主页
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(MineActivity.this,
					UserHomepageActivity.class);
			intent.putExtra("uid", Application.pre.getStringValue("uid"));
			startActivity(intent);
		}

	}

	public void LightClick(View view) {
		// 亮灯
		if (!CommonUtils.isFastDoubleClick()) {
			// An answerer (grade other than "0") sets the prices of the service instead.
			Intent intent = new Intent(MineActivity.this, "0".equals(grade)
					? BecomeAnswerActivity.class : MyServiceActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	public void PromotionClick(View view) {
		// 推广
		if (!CommonUtils.isFastDoubleClick()) {
			goActivity(PerfectDataActivity.class);
		}
	}

	public void AccountSettingClick(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent mIntent = new Intent(MineActivity.this,
					AccountSettingActivity.class);
			// May be null if the profile request has not succeeded yet.
			mIntent.putExtra("isbang", isbang);
			startActivity(mIntent);
		}
	}

	public void MyAudioVisualClick(View view) {
		// 我的打听
		if (!CommonUtils.isFastDoubleClick()) {
			Intent mIntent = new Intent(MineActivity.this,
					MyInquireAActivity.class);
			mIntent.putExtra("type", "1");
			startActivity(mIntent);
		}
	}

	public void PendingProblemClick(View view) {
		// 我的待答
		if (!CommonUtils.isFastDoubleClick()) {
			Intent mIntent = new Intent(MineActivity.this,
					PendingProblemActivity.class);
			mIntent.putExtra("type", "1");
			startActivity(mIntent);
		}
	}

	public void MyActivityClick(View view) {
		// 我的活动
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(MineActivity.this,
					MyActivityActivity.class);
			// The "index" extra is passed as the string "2", not a number.
			intent.putExtra("index", "2");
			startActivity(intent);
		}
	}

	public void WalletClick(View view) {
		// 皮夹
		if (!CommonUtils.isFastDoubleClick()) {
			goActivity(MyWalletActivity.class);
		}
	}

	public void ProjectClick(View view) {
		// 项目
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(MineActivity.this, ProjectActivity.class);
			intent.putExtra("index", "2");
			startActivity(intent);
		}
	}

}
