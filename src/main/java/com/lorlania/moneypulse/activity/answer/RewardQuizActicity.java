/*
 * A screen for composing a paid question: question text with a 140-character counter, a reward
 * amount, one of three categories, up to three photos and an optional PDF. The publish button
 * checks the amount and category, then quiz() posts everything to the server and opens a PayDialog
 * for the returned order. The dialog's callback clears photos and PDF, and the "RewardQuizpay"
 * broadcast clears the question and amount when payment succeeds. Listeners fill the shared fields
 * (money, type, dataList, pdfdata) that quiz() reads.
 */
package com.lorlania.moneypulse.activity.answer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.MyGridView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.adapter.GVAnswerAdapter;
import com.lorlania.moneypulse.callback.UserCallback;
import com.lorlania.moneypulse.dialog.AlertDialog;
import com.lorlania.moneypulse.dialog.PayDialog;
import com.lorlania.moneypulse.dialog.PayDialog.CallData;
import com.shz.photosel.multiimagechooser.SelectPhotoActivity;
import com.shz.photosel.util.PictureUtil;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RewardQuizActicity extends BaseActivityWithSwipe implements
		View.OnClickListener {

	/**
	 * Request code for SelectPhotoActivity, kept apart from 1 (camera), 2 (gallery) and 8 (PDF
	 * list) so onActivityResult can tell the results apart.
	 */
	private static final int GET_PHOTO_CODE = 100;
	private EditText reward_quiz_money;

	private TextView tv_reward_quiz_addphoto;
	private EditText reward_quiz_question;
	private TextView reward_quiz_num;
	private GVAnswerAdapter gVAnswerAdapter;
	private ArrayList<HashMap<String, String>> list;
	private MyGridView reward_quiz_gv;
	private MyGridView MyGridView;
	private LinearLayout ll_photo;
	private TextView tv_reward_quiz_pdf;
	private ImageView image_reward_button;
	/**
	 * Points to the most recently initialized instance, because initUI assigns this.
	 */
	public static Activity rewardQuizActivity;
	/**
	 * The camera output target. Its name comes from PictureUtil.getPhotoFileName() once, when the
	 * activity is built, so every capture in this instance writes the same file.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			PictureUtil.getPhotoFileName());

	/**
	 * pdfdata is the string the PDF list returns; empty means no PDF and is sent as is. type is
	 * the category as "1" to "3"; empty blocks publishing.
	 */
	private String pdfdata = "", type = "";
	Dialog dialog;
	/**
	 * Paths of the selected photos. They are handed to the picker as its current selection,
	 * replaced by its result and uploaded in quiz() as img0, img1 and so on.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Directory where quiz() has PictureUtil write the compressed copies before they are read for
	 * upload.
	 */
	private String targetPath = Environment.getExternalStorageDirectory()
			.getPath() + "/TakePhotoCaches/";

	/**
	 * Sent to the picker as "maxSel" and checked in Add() to hide the add button once that many
	 * photos are chosen.
	 */
	private int MAX = 3;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		list = new ArrayList<HashMap<String, String>>();
		aq.id(R.id.tv_new_title).text("发布悬赏");
		aq.id(R.id.tv_new_title_right).visibility(View.VISIBLE).text("发布")
				.clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// money mirrors reward_quiz_money and is kept current by the TextWatcher in
							// regUIEvent; 0 means the field is empty.
							if (money == 0) {
								toastShort("请输入悬赏金额(最小金额为十元)");
							} else if (money < 10) {
								// Rewriting the field fires the amount TextWatcher, which sets
								// money to 10, but nothing is submitted. For example, typing 5 and
								// tapping publish turns it into 10 and the user must tap again.
								// Amounts above 100 are handled the same way.
								reward_quiz_money.setText(10 + "");
								toastShort("最小金额为十元");
							} else if (money > 100) {
								reward_quiz_money.setText(100 + "");
								toastShort("最大金额为一百元");
							} else if (type.equals("")) {
								toastShort("请选择发布类型");
							} else {
								quiz();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				});
		rewardQuizActivity = this;
		reward_quiz_money = (EditText) viewId(R.id.reward_quiz_money);

		tv_reward_quiz_addphoto = (TextView) viewId(R.id.tv_reward_quiz_addphoto);
		reward_quiz_question = (EditText) viewId(R.id.reward_quiz_question);
		reward_quiz_num = (TextView) viewId(R.id.reward_quiz_num);
		reward_quiz_gv = (MyGridView) viewId(R.id.reward_quiz_gv);
		ll_photo = (LinearLayout) viewId(R.id.ll_photo);
		tv_reward_quiz_pdf = (TextView) viewId(R.id.tv_reward_quiz_pdf);
		image_reward_button = (ImageView) viewId(R.id.image_reward_button);

		// Registered here and unregistered in onDestroy; it receives the payment result from
		// outside the activity.
		myBroadcastReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("RewardQuizpay");
		registerReceiver(myBroadcastReceiver, filter);// 绑定接收器
		// Fills the three category rows into list, which the adapter below shares, so they show as
		// soon as the grid is attached.
		getData();

		gVAnswerAdapter = new GVAnswerAdapter(RewardQuizActicity.this, list,
				new UserCallback() {

					@Override
					public void userInfo(int position) {
						// Grid position 1 (the second cell) gives type "2". The loop sets "state"
						// to "1" only on the tapped row, so at most one category is highlighted.
						type = (position + 1) + "";
						for (int i = 0; i < list.size(); i++) {
							if (i == position) {
								list.get(i).put("state", "1");

							} else {
								list.get(i).put("state", "0");
							}
						}
						gVAnswerAdapter.notifyDataSetChanged();

					}

					@Override
					public void LookPhote(int position, int po,
							ArrayList<HashMap<String, String>> list) {

					}

					@Override
					public void LookAnder(int position) {

					}
				});
		reward_quiz_gv.setAdapter(gVAnswerAdapter);

	}

	@Override
	public void regUIEvent() {

		reward_quiz_question.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left out of 140. For example, 25 typed characters show
				// "115字".
				reward_quiz_num.setText((140 - s.length()) + "字");
			}
		});

		reward_quiz_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(s.toString())) {
					// Throws NumberFormatException for text that is not a whole number or exceeds
					// int range; nothing here catches it, so reward_quiz_money's input type is what
					// keeps this safe.
					money = Integer.valueOf(s.toString());
				} else {
					money = 0;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		aq.id(R.id.tv_reward_quiz).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dialog = new AlertDialog(
						RewardQuizActicity.this).builder();
				dialog.setTitle("悬赏规则");
				// The rules text is HTML that the launching intent supplies under the extra
				// "html".
				dialog.setHtmlMsg(getIntent().getStringExtra("html"));
				dialog.setNegativeButton("知道了", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		tv_reward_quiz_pdf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RewardQuizActicity.this,
						PDFListActivity.class);
				// Request code 8 is matched in onActivityResult, which stores the chosen PDF and
				// swaps in the PDF icon.
				startActivityForResult(intent, 8);
			}
		});
		image_reward_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the grey "PDF" placeholder and empties pdfdata, so the next quiz()
				// sends an empty "pdf" value.
				tv_reward_quiz_pdf
						.setBackgroundResource(R.color.gary_BABABA);
				tv_reward_quiz_pdf.setText("PDF");
				image_reward_button.setVisibility(View.GONE);
				pdfdata = "";
			}
		});

		tv_reward_quiz_addphoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three-photo limit is checked against the thumbnails in ll_photo, not against
				// dataList. More than two children means three are already shown.
				if (ll_photo.getChildCount() > 2) {
					toastShort("最多只能上传3张图片");
				} else {
					getPhotoIntent();
				}
			}
		});
	}

	/**
	 * Builds a full-width sheet with take, pick and cancel buttons, all handled by onClick(View).
	 * Without the CAMERA permission it only requests it (code 1) and does not show the sheet, so
	 * the user has to trigger it again after granting.
	 */
	private void showDialog() {
		View view = getLayoutInflater().inflate(
				R.layout.activity_select_photo, null);

		view.findViewById(R.id.btn_take_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Placing the window at the display height drops it to the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.CAMERA }, 1);
		} else {
			dialog.show();
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_reward_quiz;
	}

	/** 提问 */
	public void QuizClick(View v) {
		quiz();
	}

	private void quiz() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("problem", getEditTextString(reward_quiz_question));
		params.put("price", getEditTextString(reward_quiz_money));
		params.put("is_show ", "1");
		params.put("pdf", pdfdata);
		params.put("type", type);
		// Each photo goes through PictureUtil.compressImage into targetPath and is read to bytes.
		// A photo that throws IOException is skipped, so the keys can have gaps, such as img0 and
		// img2.
		for (int i = 0; i < dataList.size(); i++) {
			try {
				params.put(
						"img" + i,
						new ByteArrayInputStream(getBytes(PictureUtil
								.compressImage(getApplicationContext(),
										new File(dataList.get(i)), targetPath,
										60, false))));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL + "Interlocution/put_questions",
						params, JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								// If the request fails, json arrives null and json.toString()
								// throws; this catch swallows it, so the user sees no message.
								try {
									Application.LogInfo("put_questions",
											json.toString());
									// A "code" of "1" means the question was accepted. "data" then
									// carries order_sn, money, id and a "share" object for the
									// payment dialog.
									if (json.optString("code").equals("1")) {
										JSONObject object = json.optJSONObject("data");
										JSONObject objects = object.optJSONObject("share");
										final PayDialog payDialog = new PayDialog(
												RewardQuizActicity.this,
												R.style.ActionSheetDialogStyle,
												"",
												getEditTextString(reward_quiz_money),
												object.optString("order_sn"),
												object.optString("money"), 1);
										Window win = payDialog.getWindow();
										payDialog.show();
										// Runs when PayDialog reports back; it clears only the
										// attachments. The question and amount are cleared by
										// Receiver when the payment broadcast arrives.
										payDialog.Call(new CallData() {
											@Override
											public void call() {
												ll_photo.removeAllViews();
												tv_reward_quiz_pdf
														.setBackgroundResource(R.color.gary_BABABA);
												tv_reward_quiz_pdf
														.setText("PDF");
												image_reward_button
														.setVisibility(View.GONE);
												pdfdata = "";
												dataList.clear();
												tv_reward_quiz_addphoto
														.setVisibility(View.VISIBLE);
											}
										});
										payDialog.data(objects,object.optString("id"));
										// The dialog is resized after show() to 90% of the width
										// that Application reports.
										WindowManager.LayoutParams params = win
												.getAttributes();
										params.width = (int) (Application
												.getInstance().getWindowWith() * 0.9);
										win.setAttributes(params);
									} else {
										toastShort(json.optString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * The amount as an int, kept current by the amount TextWatcher and read by the publish checks.
	 */
	private int money;
	private Receiver myBroadcastReceiver;

	/**
	 * Handles "RewardQuizpay" broadcasts. An "ispay" extra of "1" clears the question and amount;
	 * any other value reports a failed payment.
	 */
	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras().getString("ispay").equals("1")) {
				reward_quiz_question.setText("");
				reward_quiz_money.setText("");
			} else {
				toastShort("支付失败！");
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// Dismissed before the camera starts. The camera writes its image to tempFile and
			// returns with request code 1.
			dialog.dismiss();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Log.v(">>>>>>>>>>", Uri.fromFile(tempFile).toString());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, 1);

			break;

		case R.id.btn_pick_photo:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 2);
			dialog.dismiss();
			break;

		case R.id.btn_cancel:

			dialog.dismiss();
			break;
		}

	}

	/**
	 * Adds three categories, all unselected. Their order fixes which type value, "1" to "3", each
	 * one sends.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cate_name", "创业问题");
		map.put("state", "0");
		list.add(map);

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("cate_name", "项目诊断");
		map1.put("state", "0");
		list.add(map1);

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("cate_name", "商务合作");
		map2.put("state", "0");
		list.add(map2);

	}

	private void getPhotoIntent() {
		Intent intent = new Intent(RewardQuizActicity.this,
				SelectPhotoActivity.class);
		intent.putExtra("maxSel", MAX);
		// Passes the current selection so the picker can start from it; its result replaces
		// dataList entirely.
		intent.putExtra("dataList", dataList);
		startActivityForResult(intent, GET_PHOTO_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The returned list replaces dataList entirely rather than appending.
		if (requestCode == GET_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras()
					.getSerializable("dataList");
			if (tDataList != null) {
				// The picker's list can contain the "camera_default" marker, which is removed so
				// it is never uploaded as a file.
				tDataList.remove("camera_default");
				dataList.clear();
				dataList.addAll(tDataList);
				Add();
			}
		}
		if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
			// The picker's "data" extra is kept in pdfdata and sent unchanged as the "pdf"
			// parameter.
			pdfdata = data.getStringExtra("data");
			tv_reward_quiz_pdf.setBackgroundResource(R.drawable.ic_pdf);
			tv_reward_quiz_pdf.setText("");
			image_reward_button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds ll_photo from dataList, one thumbnail per path, each with its own delete button.
	 * With an empty list it returns early and leaves existing views alone. The add button is
	 * hidden only when dataList reaches MAX.
	 */
	public void Add() {
		if (dataList.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			ll_photo.removeAllViews();
			for (int i = 0; i < dataList.size(); i++) {
				final View view = inflater.inflate(
						R.layout.item_answer_pase_imager, null);
				// The tag keeps the path, so the delete handler can remove the same string from
				// dataList after this loop has moved on.
				view.setTag(dataList.get(i));
				ImageView iv = (ImageView) view
						.findViewById(R.id.tv_reward_quiz_pdf);

				Picasso.with(this).load(new File(dataList.get(i))).centerCrop()
						.resize(300, 300).into(iv);
				view.findViewById(R.id.image_reward_button).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								ll_photo.removeView(view);
								// Removes the first entry equal to this path. The list is then one
								// shorter, so the check below normally shows the add button again.
								dataList.remove(view.getTag());
								if (dataList.size() == MAX) {
									tv_reward_quiz_addphoto
											.setVisibility(View.GONE);
								} else {
									tv_reward_quiz_addphoto
											.setVisibility(View.VISIBLE);
								}
							}
						});
				ll_photo.addView(view);
				// Recomputed on every pass, but only the value after the last thumbnail matters.
				if (dataList.size() == MAX) {
					tv_reward_quiz_addphoto.setVisibility(View.GONE);
				} else {
					tv_reward_quiz_addphoto.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
