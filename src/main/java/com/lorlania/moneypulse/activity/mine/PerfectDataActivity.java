/*
 * Lets the user edit their profile (name, sex, city, company, post, introductions, field, question
 * price, work history, avatar and business card) and save it to the server. Every onResume calls
 * getPersonalInfo, which fills the form fields on the first load only, then refreshes the field
 * label, the chooser state and the card image each time. Child screens are started with request
 * codes 1 and 3 (camera and crop), 100 and 110 (picker), 250 (field), 300 (work entry) and 400
 * (price), and onActivityResult writes their results into the shared fields that setPersonalInfo
 * posts. The avatar and the card are uploaded as soon as they are chosen, apart from the save.
 * City data comes from the "mJsonObj" preference or from getCity, either of which builds
 * dialogForCity.
 */
package com.lorlania.moneypulse.activity.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.StrUtil;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.library.view.MyListView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.ChooseClassActivity;
import com.lorlania.moneypulse.adapter.FriendDetailsAdapter;
import com.lorlania.moneypulse.dialog.AlertDialog;
import com.lorlania.moneypulse.dialog.SelectCityDialog;
import com.lorlania.moneypulse.dialog.SelectCityDialog.OnChangedCallback;
import com.lorlania.moneypulse.view.ClearEditText;
import com.shz.photosel.multiimagechooser.SelectPhotoActivity;
import com.shz.photosel.util.PictureUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人资料
 */
public class PerfectDataActivity extends BaseActivityWithSwipe implements
		OnClickListener {

	// 选择头像
	Dialog dialog;

	/**
	 * Display labels; the city and field labels also act as the save button's validation inputs,
	 * so an empty label blocks saving.
	 */
	private TextView perfect_data_city, perfect_data_type, perfect_data_money,
			tv_new_title_right;
	private ClearEditText personal_name, personal_abbreviation, personal_post,
			personal_introduce, personal_introduction;
	private CircleImageView personal_avatar;
	private RadioGroup perfect_data_sex;
	private ImageView perfect_data_card;
	private RadioButton personal_woman, personal_man;
	private SelectCityDialog dialogForCity;
	/**
	 * Parsed city list that SelectCityDialog is built from; the same JSON is cached as a string in
	 * the "mJsonObj" preference.
	 */
	private JSONObject mJsonObj = null;
	/**
	 * Values posted on save: sex is "1" for man and "2" for woman, set by the radio listener;
	 * city_id comes from the city dialog; c_type comes from the field chooser; problem_price is
	 * the price to send; and is_full_three, from the server, decides whether the price screen may
	 * open.
	 */
	private String sex = "1", city_id = "", c_type = "", problem_price = "",
			is_full_three = "";
	/**
	 * Avatar picker selection; it is passed to SelectPhotoActivity and refilled from its result,
	 * and UploadImage reads its first path when no bitmap is given.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Business-card picker selection, cleared before each pick so the picker starts empty.
	 */
	private ArrayList<String> dataList2 = new ArrayList<String>();
	/**
	 * Directory where compressImage writes the recompressed upload copies.
	 */
	private String targetPath = Environment.getExternalStorageDirectory()
			.getPath() + "/TakePhotoCaches/";
	/**
	 * Bytes of the most recent compressed image; the avatar and card uploads both overwrite it.
	 */
	private byte[] imgdata = null;
	/**
	 * Work history rows shared with workAdapter; each map holds starttime, endtime, content and
	 * position, and any change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> worklist = new ArrayList<HashMap<String, String>>();
	private FriendDetailsAdapter workAdapter;
	private MyListView work_list;
	/**
	 * Price loaded from the server and handed to WriteMoneyActivity as the current value;
	 * problem_price is what gets sent on save.
	 */
	private String problem_prices = "";
	/**
	 * False until the first successful getPersonalInfo; it keeps later resumes from overwriting
	 * what the user has edited.
	 */
	private boolean loaded = false;

	/**
	 * Camera output file; its name is chosen once when the activity is constructed, so every
	 * capture in this activity reuses the same path.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			PictureUtil.getPhotoFileName());

	@Override
	public void updateUI(Message msg) {
	}

	/**
	 * Binds the views, attaches the work list adapter, shows the 保存 title button and builds the
	 * city dialog from the cached JSON, or fetches the city list when no cache exists.
	 */
	@Override
	public void initUI() {
		setTitleWhite("个人资料");
		perfect_data_city = (TextView) viewId(R.id.perfect_data_city);
		personal_name = (ClearEditText) viewId(R.id.personal_name);
		personal_avatar = (CircleImageView) viewId(R.id.personal_avatar);

		personal_abbreviation = (ClearEditText) viewId(R.id.personal_abbreviation);
		personal_post = (ClearEditText) viewId(R.id.personal_post);
		personal_introduce = (ClearEditText) viewId(R.id.personal_introduce);
		perfect_data_sex = (RadioGroup) viewId(R.id.perfect_data_sex);
		personal_woman = (RadioButton) viewId(R.id.personal_woman);
		personal_man = (RadioButton) viewId(R.id.personal_man);
		perfect_data_type = (TextView) viewId(R.id.perfect_data_type);
		perfect_data_money = (TextView) viewId(R.id.perfect_data_money);
		personal_introduction = (ClearEditText) viewId(R.id.personal_introduction);
		perfect_data_card = (ImageView) viewId(R.id.perfect_data_card);
		work_list = (MyListView) viewId(R.id.work_list);

		workAdapter = new FriendDetailsAdapter(PerfectDataActivity.this,
				worklist);
		work_list.setAdapter(workAdapter);

		tv_new_title_right = (TextView) viewId(R.id.tv_new_title_right);
		tv_new_title_right.setVisibility(View.VISIBLE);
		tv_new_title_right.setText("保存");
		try {
			// An empty cache string triggers a network fetch. If the cached text fails to parse,
			// the JSONException leaves dialogForCity null, and the city click then retries
			// getCity.
			if (Application.pre.getStringValue("mJsonObj").equals("")) {
				getCity();
			} else {
				mJsonObj = new JSONObject(Application.pre
						.getStringValue("mJsonObj"));
				dialogForCity = new SelectCityDialog(PerfectDataActivity.this,
						mJsonObj, new OnChangedCallback() {
							@Override
							public void onValueChane(String pro, String city,
									String area, String cityid, String areaid) {
								// Only the city id is kept, and the area arguments are ignored;
								// the label joins province and city with a space, so "广东" and "深圳"
								// show as "广东 深圳".
								city_id = cityid;
								String text = StrUtil.appendString(new String[] {
										pro, " ", city });
								perfect_data_city.setText(text);
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void regUIEvent() {
		// Saving requires non-empty city and field labels; either label may have been filled by
		// the server on the first load rather than by a fresh pick.
		tv_new_title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(perfect_data_city.getText().toString().equals("")){
					toastShort("请选择城市");
				}else if (perfect_data_type.getText().toString().equals("")) {
					toastShort("请选择擅长的领域");
				}else{
					setPersonalInfo();
				}
			}
		});
		personal_avatar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog();
			}
		});

		// getPersonalInfo checks these buttons programmatically, which also fires this listener,
		// so sex follows the server value; an id matching neither case leaves sex unchanged.
		perfect_data_sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int id) {
						switch (id) {
						case R.id.personal_man:
							sex = "1";
							break;

						case R.id.personal_woman:
							sex = "2";
							break;
						}
					}
				});

		perfect_data_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialogForCity exists only once the city data has loaded, from the cache or from
				// getCity, which is asked again while it has not.
				if (dialogForCity == null) {
					getCity();
					toastShort("网络加载慢，请稍候重试。");
					return;
				}
				dialogForCity.show();
			}
		});

		// Sends the clicked row's fields and its list index as a string; ExperienceActivity
		// returns that position in its result, so onActivityResult updates that row instead of
		// appending.
		work_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(PerfectDataActivity.this,
						ExperienceActivity.class);
				intent.putExtra("starttime", worklist.get(position).get("starttime"));
				intent.putExtra("endtime", worklist.get(position).get("endtime"));
				intent.putExtra("content", worklist.get(position).get("content"));
				intent.putExtra("position", position + "");
				startActivityForResult(intent, 300);
			}
		});
	}

	/**
	 * Builds a full-width bottom dialog whose three buttons route to this activity's onClick. It
	 * is shown only once camera permission is held; otherwise the permission is requested with
	 * code 1, and onRequestPermissionsResult shows the dialog.
	 */
	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.activity_select_photo, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height pushes the window to the bottom edge of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		if (ContextCompat.checkSelfPermission(PerfectDataActivity.this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(PerfectDataActivity.this,
					new String[] { Manifest.permission.CAMERA }, 1);
		} else {
			dialog.show();
		}
	}

	@Override
	public void back(View v) {
		// Confirms before leaving without saving; the local dialog shadows the avatar dialog
		// field.
		AlertDialog dialog = new AlertDialog(this).builder();
		dialog.setMsg("还没有保存，确定离开吗？");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the four field-selection preferences before finishing; setPersonalInfo
				// reads cate_name_fw and cate_name_two_fw, so clearing them keeps a later visit
				// from sending them.
				Application.pre.setStringValue("cate_name_two_fw", "");
				Application.pre.setStringValue("cate_name_fw", "");
				Application.pre.setStringValue("chooseid", "");
				Application.pre.setStringValue("chooseid_cate_namebody", "");
				finish();
			}
		});
		dialog.setNegativeButton("留在本页", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 添加图片
	 */
	public void uploadImageCard(View v) {
		// Type 2 routes to the card picker with request code GET_PHOTO_CODE2.
		getPhotoIntent(2);
	}

	/**
	 * 添加领域
	 */
	private String cate_type, cate_id, z_type;
	private String share_tab_name, z_type_name;
	private ArrayList<String> idList = new ArrayList<String>();

	/**
	 * Passes the current field selection that getPersonalInfo loaded, so the chooser can preselect
	 * it; the result returns under code 250 with "classify" as the label and "id" as c_type.
	 */
	public void ChooseClick(View v) {
		Intent intent = new Intent(this, ChooseClassActivity.class);
		intent.putExtra("title", "选择领域");
		intent.putExtra("share_tab_name", share_tab_name);
		intent.putExtra("cate_id", cate_id);
		intent.putExtra("z_type_name", z_type_name);
		intent.putExtra("z_type", z_type);
		intent.putExtra("idList", idList);
		startActivityForResult(intent, 250);
	}

	/**
	 * 添加工作经历
	 */
	public void ExperienceClick(View v) {
		Intent intent = new Intent(this, ExperienceActivity.class);
		// The literal "position" marks a new entry; when it comes back unchanged in the result,
		// the row is appended rather than replacing an index.
		intent.putExtra("position", "position");
		startActivityForResult(intent, 300);
	}

	/**
	 * 添加问答价格
	 */
	public void WriteMoneyClick(View v) {
		// The price screen opens only when the server reports is_full_three as "1". Otherwise an
		// explanation is shown, and dismissing it fixes the price at "1" and updates the label.
		if (is_full_three.equals("1")) {
			Intent intent = new Intent(this, WriteMoneyActivity.class)
					.putExtra("money", problem_prices);
			startActivityForResult(intent, 400);
		} else {
			AlertDialog dialog = new AlertDialog(this).builder();
			dialog.setMsg("开通答手金额已设置为1元。回答3次问题之后，才可以将提问金额设置为1~99元。");
			dialog.setNegativeButton("知道了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					perfect_data_money.setText("别人向你提问需支付1元");
					perfect_data_money.setTextColor(getResources().getColor(
							R.color.text_gray_color));
					problem_price = "1";
				}
			});
			dialog.show();
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_perfect_data;
	}

	private final static int GET_PHOTO_CODE = 100, GET_PHOTO_CODE2 = 110;

	/**
	 * maxSel 1 limits the picker to one image. Type 1 is the avatar and reuses dataList so the
	 * previous choice is passed back; any other type is the card, with a cleared list.
	 */
	private void getPhotoIntent(int type) {
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		intent.putExtra("maxSel", 1);
		if (type == 1) {
			intent.putExtra("dataList", dataList);
			startActivityForResult(intent, GET_PHOTO_CODE);
		} else {
			dataList2.clear();
			intent.putExtra("dataList", dataList2);
			startActivityForResult(intent, GET_PHOTO_CODE2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch handles the camera and crop codes, and the if-chain below handles the
		// remaining codes; the codes are all distinct, so at most one branch acts per result.
		switch (requestCode) {
		case 1: // 拍照
			// The camera wrote its picture to tempFile through EXTRA_OUTPUT, so the crop reads
			// that same file; tempFile is fixed when the activity is created, so capture and crop
			// share one path; a cancelled camera wrote nothing, so nothing is cropped.
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(tempFile), 200);
			}
			break;
		case 2:
			if (data != null) {
				startPhotoZoom(data.getData(), 200);
			}
			break;
		// The crop was started with return-data true, so the bitmap arrives in the "data" extra;
		// it is shown at once and then uploaded.
		case 3:// 结果
			if (data != null) {
				Bitmap photo = data.getExtras().getParcelable("data");
				aq.id(personal_avatar).image(photo);
				UploadImage(photo);
			}
			break;
		}
		// The picker returns its paths under "dataList". An empty list makes get(0) throw, and the
		// empty catch absorbs it, so nothing is shown or uploaded.
		if (requestCode == GET_PHOTO_CODE && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras()
					.getSerializable("dataList");
			if (null != tDataList) {
				dataList.clear();
				dataList.addAll(tDataList);
				try {
					aq.id(personal_avatar)
							.image(dataList.get(0), false, true);
					UploadImage(null);
				} catch (Exception e) {
				}
			}
		} else if (requestCode == GET_PHOTO_CODE2 && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras()
					.getSerializable("dataList");
			if (null != tDataList) {
				dataList2.clear();
				dataList2.addAll(tDataList);
				// The card is shown and uploaded only when the picker returned at least one path.
				if (dataList2.size() > 0) {
					aq.id(perfect_data_card).image(dataList2.get(0), false,
							true).visibility(View.VISIBLE);
					UploadImage2();
				}
			}
		} else if (requestCode == 250 && resultCode == RESULT_OK) {
			perfect_data_type.setText(data.getStringExtra("classify"));
			c_type = data.getStringExtra("id");
		} else if (requestCode == 300 && resultCode == RESULT_OK) {
			// The work entry comes back as a map inside the "work" bundle. A position of
			// "position" appends it; a numeric one such as "0" merges it into that row with
			// putAll. past is then rebuilt from the whole list for the next save.
			@SuppressWarnings("unchecked")
			HashMap<String, String> hashMap = (HashMap<String, String>) data
					.getBundleExtra("work").getSerializable("work");
			String position = hashMap.get("position");
			if (position.equals("position")) {
				worklist.add(hashMap);
			} else {
				worklist.get(Integer.valueOf(position)).putAll(hashMap);
			}
			// past is assigned only here, so it reflects worklist as of the last work edit.
			past = new JSONArray(worklist);
			Application.LogInfo("past", past.toString());
			workAdapter.notifyDataSetChanged();
		} else if (requestCode == 400 && resultCode == RESULT_OK) {
			// The chosen amount fills the label, for example "5" shows 别人向你提问需支付5元, and becomes
			// problem_price for the save.
			perfect_data_money.setText("别人向你提问需支付"
					+ data.getStringExtra("money") + "元");
			perfect_data_money.setTextColor(getResources().getColor(
					R.color.text_gray_color));
			problem_price = data.getStringExtra("money");
		}

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// Asks a crop activity for a square 1:1 crop scaled to size by size pixels (200 from the
		// callers), with the bitmap returned in the result; it comes back under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 3);
	}

	private JSONArray past;

	/**
	 * 设置个人信息
	 * 
	 */
	public void setPersonalInfo() {
		// Collects the form state into the save request; text fields are read at click time, while
		// sex, city_id, c_type, problem_price and past hold values set earlier by listeners and
		// results.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("u_name", getEditTextString(personal_name));
		params.put("sex", sex);
		params.put("city", city_id);
		params.put("past", past);
		params.put("c_name", getEditTextString(personal_abbreviation));
		params.put("c_posi", getEditTextString(personal_post));
		params.put("c_type", c_type);
		params.put("problem_price", problem_price);
		params.put("describe", getEditTextString(personal_introduction));
		params.put("info", getEditTextString(personal_introduce));
		// The field subcategory and share tabs are read from preferences; only a null value omits
		// the key, so empty strings are still sent.
		if ((Application.pre.getStringValue("cate_name_fw") != null)) {
			params.put("z_type", Application.pre.getStringValue("cate_name_fw"));
		}
		if ((Application.pre.getStringValue("cate_name_two_fw") != null)) {
			params.put("share_tab",
					Application.pre.getStringValue("cate_name_two_fw"));
		}
		Application.LogInfo("params", params.toString());
		// Posts with a progress dialog. A code of "1" stores the new name under "uname", flags
		// MineActivity to refresh and closes this screen; any other code only shows the server
		// message.
		aq.progress(setMessageForProgessDialogAdd("正在保存..."))
				.ajax(Application.URL_LOCAL + "User/uinfoup", params,
						JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								if (object == null) {
									toastShort("网络加载慢，请稍候重试。");
									return;
								}
								Application.LogInfo("json", object.toString());
								if (object.optString("code").equals("1")) {
									toastShort(object.optString("msg"));
									Application.pre.setStringValue("uname",
											getEditTextString(personal_name));
									MineActivity.isRefresh = true;
									finish();
								} else {
									toastShort(object.optString("msg"));
								}
							}
						});
	}

	/**
	 * 个人信息
	 * 
	 */
	private void getPersonalInfo() {
		// Loads the profile with the token; the avatar, field label, chooser state and card image
		// refresh on every call, while the editable fields are filled only while loaded is false.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL + "User/getinfo", params,
						JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								if (object == null) {
									toastShort("网络加载慢，请稍候重试。");
									return;
								}
								Application.LogInfo("json", object.toString());
								if (object.optString("code").equals("1")) {
									JSONObject data = object.optJSONObject("data");
									aq.id(personal_avatar).image(data.optString("avater"));
									// The form's own fields take the saved values on the first
									// load only, so a resume (back from a work entry, a photo or
									// the price) keeps what the user typed or picked.
									if (!loaded) {
										// Sex "1" checks man and "2" checks woman; any other value
										// unchecks both buttons.
										if (data.optString("sex").equals("1")) {
											personal_man.setChecked(true);
										} else if (data.optString("sex").equals("2")) {
											personal_woman.setChecked(true);
										} else {
											personal_woman.setChecked(false);
											personal_man.setChecked(false);
										}
										is_full_three = data.optString("is_full_three");
										personal_name.setText(data.optString("u_name"));
										personal_abbreviation.setText(data.optString("company_name"));
										personal_post.setText(data.optString("company_posi"));
										personal_introduce.setText(data.optString("info"));
										personal_introduction.setText(data.optString("describe"));

										perfect_data_city.setText(data.optString("city"));
									}
									// The field label is rebuilt on every load from cate_type plus
									// whichever names exist. For cate_type "A", z_type_name "B"
									// and share_tab_name "C", the third branch sets "A | B | C".
									// With only "B" it is "A | B", and with only "C" it is "A |
									// C"; if both names are empty, the label is left unchanged.
									cate_type = data.optString("cate_type");
									cate_id = data.optString("cate_id");
									z_type = data.optString("z_type");
									if (!data.optString("share_tab_name").equals("")) {
										perfect_data_type.setText(cate_type + " | "
												+ data.optString("share_tab_name"));
									}
									if (!data.optString("z_type_name").equals("")) {
										perfect_data_type.setText(cate_type + " | "
												+ data.optString("z_type_name"));
									}
									if (!data.optString("z_type_name").equals("")
											&& !data.optString("share_tab_name").equals("")) {
										perfect_data_type.setText(cate_type + " | "
												+ data.optString("z_type_name")
												+ " | "
												+ data.optString("share_tab_name"));
									}
									if (!data.optString("cate_type").equals("")
											&& !data.optString("z_type_name").equals("")
											&& data.optString("share_tab_name").equals("")) {
										perfect_data_type.setText(data.optString("cate_type") + " | "
												+ data.optString("z_type_name"));
									}
									// idList is rebuilt from the server's share_tab array on each
									// load and passed to the chooser as the current selection; a
									// missing array leaves it empty.
									JSONArray idArray = data.optJSONArray("share_tab");
									if(idList != null)
										idList.clear();
									for (int i = 0; idArray != null && i < idArray.length(); i++) {
										idList.add(idArray.optString(i));
									}
									
									share_tab_name = data.optString("share_tab_name");
									z_type_name = data.optString("z_type_name");
									// A price of "0" leaves the label and problem_prices alone;
									// any other value is shown on the first load, for example "5"
									// becomes 别人向你提问需支付5元.
									if (!loaded && !data.optString("problem_price").equals("0")) {
										perfect_data_money.setText("别人向你提问需支付"
												+ data.optString("problem_price") + "元");
										perfect_data_money.setTextColor(getResources().getColor(R.color.text_gray_color));
										problem_prices = data.optString("problem_price");
									}
									loaded = true;

									// An empty business_card hides the card image; otherwise the
									// stored image is loaded into it.
									if (data.optString("business_card").equals("")) {
										perfect_data_card.setVisibility(View.GONE);
									} else {
										aq.id(perfect_data_card).image(data.optString("business_card"));
									}
									
									// The server's history fills the list on the first load only,
									// so a resume neither repeats it nor drops unsaved rows. The
									// numeric "position" set here is the index the list click
									// sends on to ExperienceActivity.
									JSONArray past = worklist.isEmpty() ? data.optJSONArray("past") : null;
									for (int i = 0; past != null && i < past.length(); i++) {
										JSONObject info = past.optJSONObject(i);
										HashMap<String, String> pastdata = new HashMap<String, String>();
										pastdata.put("starttime", info.optString("starttime"));
										pastdata.put("endtime", info.optString("endtime"));
										pastdata.put("content", info.optString("content"));
										pastdata.put("position", i + "");
										worklist.add(pastdata);
									}
									workAdapter.notifyDataSetChanged();
								} else {
									toastShort(object.optString("msg"));
								}
							}
						});
	}

	/**
	 * 获取城市列表
	 * 
	 */
	private void getCity() {
		// Fetches the city tree with no parameters. A "1" code caches the response under
		// "mJsonObj" and builds dialogForCity; any other code leaves the dialog null, so the city
		// click asks again.
		Map<String, String> p = new HashMap<String, String>();
		aq.ajax(Application.URL_LOCAL + "Domain/getcate?t=2", p,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {
						if (response == null) {
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						Application.LogInfo("getcate", response.toString());
						if (response.optString("code").equals("1")) {
							mJsonObj = response;
							pre.setStringValue("mJsonObj",
									mJsonObj.toString());
							dialogForCity = new SelectCityDialog( PerfectDataActivity.this,
									mJsonObj, new OnChangedCallback() {
										@Override
										public void onValueChane(String pro,
												String city, String area,
												String cityid, String areaid) {
											city_id = cityid;
											String text = StrUtil.appendString(new String[] {
															pro, " ", city });
											perfect_data_city.setText(text);
										}
									});
						}
					}
				});
	}

	/**
	 * 上传头像
	 * 
	 */
	private void UploadImage(Bitmap photo) {
		// Uploads the avatar: a cropped bitmap when given, or the first picker path when photo is
		// null.
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			// The cropped bitmap is saved to a file (a null photo means the picker's chosen file)
			// and recompressed with quality 60 into targetPath before upload; imgdata keeps the
			// last bytes prepared for either upload.
			imgdata = getBytes(PictureUtil.compressImage(PerfectDataActivity.this,
					photo == null ? new File(dataList.get(0)) : PictureUtil.saveFile(photo, "avatar"), targetPath, 60,
					false));
		} catch (IOException e) {
			e.printStackTrace();
			toastShort("上传失败");
			return;
		}
		// The compressed bytes go under the "avater" key with the token. On success, the returned
		// avatar address is stored in the "avatar" preference and MineActivity is flagged to
		// refresh; the form itself is not saved.
		params.put("avater", new ByteArrayInputStream(imgdata));
		params.put("token", Application.pre.getStringValue("token"));
		aq.ajax(Application.URL_LOCAL + "User/avater_up", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (json == null) {
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						Application.LogInfo("avater_up", json.toString());
						if (json.optString("code").equals("1")) {
							String avatar = json.optJSONObject("data").optString("avater");
							Application.pre.setStringValue("avatar", avatar);
							MineActivity.isRefresh = true;
						}else{
							toastShort(json.optString("msg"));
						}
					}
				});
	}

	/**
	 * 上传名片
	 */
	private void UploadImage2() {
		// Compresses the first chosen card image at quality 60 and posts it with the token behind
		// a progress dialog.
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			imgdata = getBytes(PictureUtil.compressImage(PerfectDataActivity.this,
					new File(dataList2.get(0)), targetPath, 60, false));
			params.put("img_url", new ByteArrayInputStream(imgdata));
			params.put("token", Application.pre.getStringValue("token"));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		aq.progress(setMessageForProgessDialogAdd("正在提交..."))
				.ajax(Application.URL_LOCAL + "User/business_card_authentication", params,
						JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								if (json == null) {
									toastShort("网络加载慢，请稍候重试。");
									return;
								}
								Log.e("json", json.toString());
								// This endpoint's success flag is read from "status" rather than
								// "code". Success shows the message and closes the activity.
								if (json.optString("status").equals("1")) {
									toastShort(json.optString("msg"));
									finish();
								} else {
									toastShort(json.optString("msg"));
								}
							}
						});
	}

	@Override
	public void onClick(View view) {
		// The camera writes its picture to tempFile and returns with code 1. The gallery option
		// opens the avatar picker, whose result comes back as GET_PHOTO_CODE.
		switch (view.getId()) {
		case R.id.btn_take_photo: // 选择拍照
			dialog.dismiss();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(camera, 1);
			break;

		case R.id.btn_pick_photo: // 选择相册
			getPhotoIntent(1);
			dialog.dismiss();
			break;

		case R.id.btn_cancel: // 取消
			dialog.dismiss();
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Code 1 matches the camera permission request in showDialog; only a grant shows the photo
		// dialog, so a denial leaves it hidden.
		if (requestCode == 1) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				dialog.show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * 每次回到页面时重新加载个人信息
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Profile data is fetched on every resume, including the return from each child screen; the
		// form's fields take it on the first load only.
		getPersonalInfo();
	}
}
