/*
 * Binds a list of project records, each a string map, to list rows, filling in project details,
 * like and favourite counts and state, and a comment thread parsed from the row's "talk" JSON.
 * getView builds or reuses a holder and fills it, then rebuilds the comment container through
 * loadPinglun, which adds top-level comments and calls loadMutiplePinglun for the replies found
 * under "_child". Like, favourite and comment-tap clicks go to the onClickCallback given at
 * construction. The comment button instead opens plDialog, which posts through comment and, on
 * success, appends the new line with addPinglunView. plDialog also writes the new comment back
 * into the row's "talk" entry of the shared data list, so later rebinds show it.
 */
package com.lorlania.moneypulse.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.util.IntentSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectAdapter extends BaseAdapter {

	/**
	 * Rows read by getView; each map holds string fields read by key, such as "pname",
	 * "count_zan", "is_zan" and "talk". The list is the caller's own reference, so edits there
	 * show once the list view is refreshed.
	 */
	private ArrayList<HashMap<String,String>> datas;
	private Activity activity;
	/**
	 * Receives row positions for like and favourite taps, and the tapped TextView plus a row
	 * position for comment taps.
	 */
	private onClickCallback callback;
	private LayoutInflater inflater;
	/**
	 * Used both to set the like and favourite icons and to send comment requests.
	 */
	private AQuery aq;

	/**
	 * Implemented by the host; the adapter only reports taps and leaves the actual like, favourite
	 * or reply handling to it.
	 */
	public interface onClickCallback{
		void collect(int i);
		void zan(int i);
		void onCommentItem(TextView tv, int posion);
	}

	public ProjectAdapter(Activity activity, ArrayList<HashMap<String,String>> data, onClickCallback callback){
		this.datas = data;
		this.activity = activity;
		this.callback = callback;
		inflater= LayoutInflater.from(activity);
		aq = new AQuery(activity);

	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row map, so callers needing the data read it
		// from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder hold;
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder
		// stored in the tag, so every field must be set below on each bind to avoid stale values.
		if(convertView==null){
			hold=new holder();
			convertView=inflater.inflate(R.layout.item_project, null);
			hold.project_name=(TextView)convertView.findViewById(R.id.project_name);
			hold.project_city=(TextView)convertView.findViewById(R.id.project_city);
			hold.project_industry=(TextView)convertView.findViewById(R.id.project_industry);
			hold.project_financing=(TextView)convertView.findViewById(R.id.project_financing);
			hold.project_money=(TextView)convertView.findViewById(R.id.project_money);
			hold.project_introduce=(TextView)convertView.findViewById(R.id.project_introduce);
			hold.project_content=(TextView)convertView.findViewById(R.id.project_content);

			hold.dynamic_zan_img =(ImageView) convertView .findViewById(R.id.dynamic_zan_img);
			hold.dynamic_collect_img=(ImageView) convertView .findViewById(R.id.dynamic_collect_img);
			hold.dynamic_comment_iv=(ImageView) convertView .findViewById(R.id.dynamic_comment_iv);

			hold.dynamic_zan_tv=(TextView) convertView .findViewById(R.id.dynamic_zan_tv);
			hold.dynamic_collect_tv=(TextView) convertView .findViewById(R.id.dynamic_collect_tv);
			hold.dynamic_zanname=(TextView) convertView .findViewById(R.id.dynamic_zanname);
			hold.dynamic_pinlun=(TextView) convertView .findViewById(R.id.dynamic_btn_pinlun);

			hold.tvzan = (LinearLayout) convertView.findViewById(R.id.dynamic_btn_love);
			hold.dynamic_btn_collect = (LinearLayout) convertView.findViewById(R.id.dynamic_btn_collect);
			hold.llPinglunLayout = (LinearLayout) convertView.findViewById(R.id.ll_pinglun_layout);
			hold.dynamic_pinglun_rl=(RelativeLayout)convertView.findViewById(R.id.dynamic_pinglun_rl);
			hold.dynamic_pinglun_ll=(LinearLayout)convertView.findViewById(R.id.dynamic_pinglun_ll);

			convertView.setTag(hold);
		}else{
			hold=(holder) convertView.getTag();
		}
		hold.project_name.setText(datas.get(position).get("pname"));
		hold.project_city.setText(datas.get(position).get("parea"));
		hold.project_industry.setText(datas.get(position).get("industry"));
		hold.project_financing.setText(datas.get(position).get("ptype"));
		hold.project_money.setText(datas.get(position).get("amount"));
		hold.project_introduce.setText(datas.get(position).get("brief"));
		hold.project_content.setText(datas.get(position).get("destxt"));

		HashMap<String, String> data=datas.get(position);

		// One try covers these steps, so a missing "zan", "is_zan" or "is_shou" key makes equals
		// throw and leaves the remaining widgets as the recycled row had them, instead of crashing
		// the list.
		try {
			hold.dynamic_zan_tv.setText(data.get("count_zan"));
			hold.dynamic_collect_tv.setText(data.get("count_shou"));
			hold.dynamic_pinlun.setText(data.get("com_count"));
			// Liker names are shown only when "zan" is neither empty nor the literal string
			// "null".
			if(!data.get("zan").equals("")&&!data.get("zan").equals("null")){
				hold.dynamic_zanname.setVisibility(View.VISIBLE);
				hold.dynamic_zanname.setText(data.get("zan"));
			}else{
				hold.dynamic_zanname.setVisibility(View.GONE);
			}
			// "yes" gives the pressed icon and any other value gives the plain one; for example,
			// is_zan = "no" shows ic_activity_praise.
			if(data.get("is_zan").equals("yes")){
				aq.id(hold.dynamic_zan_img).image(R.drawable.ic_activity_praise_press);
			}else{
				aq.id(hold.dynamic_zan_img).image(R.drawable.ic_activity_praise);
			}
			if(data.get("is_shou").equals("yes")){
				aq.id(hold.dynamic_collect_img).image(R.drawable.ic_activity_star_press);
			}else{
				aq.id(hold.dynamic_collect_img).image(R.drawable.ic_activity_star);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stays null when "talk" doesn't parse as a JSON array; loadPinglun and the visibility
		// check below both treat null as "no comments".
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(data.get("talk"));
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// The comment panel is hidden only when there are no parsed comments and no liker names.
		// For example, unparseable talk with zan = "" hides it, while a parsed empty array "[]"
		// still shows it.
		if(jsonArray == null && (data.get("zan").equals("") || data.get("zan").equals("null"))) {
			hold.dynamic_pinglun_rl.setVisibility(View.GONE);
		}else {
			hold.dynamic_pinglun_rl.setVisibility(View.VISIBLE);
		}

		// Stores the row position on the comment container; the comment click listeners read it
		// back to report which row was tapped.
		hold.llPinglunLayout.setTag(R.id.tv_content, position);
		// Hidden first so a recycled row doesn't keep it; loadPinglun shows it again whenever
		// there is a comment array.
		hold.dynamic_comment_iv.setVisibility(View.GONE);
		loadPinglun(hold.llPinglunLayout,jsonArray,hold.dynamic_comment_iv);

		// Listeners are replaced on every bind, so each one refers to the position currently shown
		// in this row.
		final holder finalHolder = hold;
		hold.dynamic_pinlun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the row's own map so the dialog can add the new comment to its "talk"
				// entry.
				plDialog(finalHolder.llPinglunLayout, aq, datas.get(position),finalHolder.dynamic_pinglun_rl);
			}
		});
		hold.tvzan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.zan(position);
			}
		});
		hold.dynamic_btn_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.collect(position);
			}
		});
		return convertView;
	}

	/**
	 * 加载评论（单层）
	 */
	private void loadPinglun(final LinearLayout linearLayout, JSONArray jsonArray, ImageView imageView) {
		// Cleared first because the container may come from a recycled row; everything is rebuilt
		// from jsonArray on each bind.
		linearLayout.removeAllViews();
		if (jsonArray != null) {
			int len = jsonArray.length();
			imageView.setVisibility(View.VISIBLE);
			// For each top-level comment, a fresh row is inflated, filled with "nick：comment",
			// tagged with its JSON object and index, and followed by its replies. A JSONException
			// such as a missing key skips the rest of that comment but continues with the next
			// one.
			for (int i = 0; i < len; i++) {
				LinearLayout.LayoutParams itemStyle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				View vItem = inflater.inflate(R.layout.itme_pinglun_layout,null);
				vItem.setLayoutParams(itemStyle);
				final TextView tvContent = (TextView) vItem.findViewById(R.id.tv_content);
				try {
					vItem.setTag(jsonArray.getString(0));
					// The TextView is newly inflated, so setSingleComment's appends start from
					// empty text.
					setSingleComment(tvContent, activity, jsonArray.getJSONObject(i).getString("nick"),
							jsonArray.getJSONObject(i).getString("comment"));
					tvContent.setTag(jsonArray.getJSONObject(i));
					tvContent.setTag(R.id.tv_content,i);
					tvContent.setTag(R.id.ll_container,linearLayout);
					tvContent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reports the row position kept on the container, not the comment
							// index i; the JSON object and index remain available in the tapped
							// view's tags.
							callback.onCommentItem((TextView) v,(Integer) linearLayout.getTag(R.id.tv_content));
						}
					});
					linearLayout.addView(vItem);

					// Replies under "_child" go into the same flat container right after their
					// parent, with the parent's index kept on the container under R.id.tv.
					if(jsonArray.getJSONObject(i).getString("_child") != null) {
						linearLayout.setTag(R.id.tv,i);
						loadMutiplePinglun(linearLayout, jsonArray.getJSONObject(i).getJSONArray("_child"));

					}
					// One level deeper: for each reply that has its own "_child" array, those
					// replies are appended too, tagged with the reply's index j. Levels below that
					// are not visited.
					final JSONArray data = jsonArray.getJSONObject(i).getJSONArray("_child");
					for (int j = 0; j < data.length(); j++) {

						if (data.getJSONObject(j).getJSONArray("_child") != null) {
							linearLayout.setTag(R.id.tv, j);
							loadMutiplePinglun(linearLayout, data.getJSONObject(j).getJSONArray("_child"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载多层评论（多层）
	 */
	private void loadMutiplePinglun(final LinearLayout linearLayout, JSONArray jsonArray2) {
		// A null array adds nothing.
		if (jsonArray2 != null) {
			int len = jsonArray2.length();
			// Each reply shows as "nick 回复 reply：comment"; for example, nick A, reply B and
			// comment hi give "A 回复 B：hi".
			for (int i = 0; i < len; i++) {
				LinearLayout.LayoutParams itemStyle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				View vItem = inflater.inflate(R.layout.itme_pinglun_layout,	null);
				vItem.setLayoutParams(itemStyle);
				final TextView tvContent = (TextView) vItem.findViewById(R.id.tv_content);
				try {
					setMultipleComment(tvContent, jsonArray2.getJSONObject(i).getString("nick"), jsonArray2
							.getJSONObject(i).getString("reply"), jsonArray2
							.getJSONObject(i).getString("comment"));

					tvContent.setTag(jsonArray2.getJSONObject(i));
					tvContent.setTag(R.id.tv_content,i);
					// Copies the parent index last stored on the container, so that tag must be
					// set before this method runs.
					tvContent.setTag(R.id.tv,(Integer)linearLayout.getTag(R.id.tv));
					tvContent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callback.onCommentItem((TextView) v,(Integer) linearLayout.getTag(R.id.tv_content));
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Added even when reading the JSON failed, in which case the line appears with no
				// text.
				linearLayout.addView(vItem);
			}
		}
	}

	/**
	 * 增加评论
	 */
	private void addPinglunView(LinearLayout linearLayout, String uname, String content) {
		// Called after a successful post to show the new comment at once, without rebuilding the
		// list.
		LinearLayout.LayoutParams itemStyle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		View vItem = inflater.inflate(R.layout.itme_pinglun_layout,	null);
		vItem.setLayoutParams(itemStyle);
		final TextView tvContent = (TextView) vItem.findViewById(R.id.tv_content);

		setSingleComment(tvContent, activity, uname, content);

		linearLayout.addView(vItem);
	}

	/**
	 * 评论
	 */
	private void plDialog(final LinearLayout linearLayout, final AQuery aq, final HashMap<String, String> hashMap, final RelativeLayout layout){
		// Builds a dialog anchored to the bottom and as wide as the screen, holding an input field
		// and a send button.
		final Dialog plDialog = new Dialog(activity, R.style.DialogComment);
		plDialog.setContentView(R.layout.dialog_comment_content);
		WindowManager wm=activity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		Window win=plDialog.getWindow();
		//设置显示在底部
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = win.getAttributes();
		//设置显示的宽度为屏幕宽度
		params.width = width;
		win.setAttributes(params);
		final EditText etContent = (EditText) plDialog.findViewById(R.id.et_content);
		Button ok = (Button) plDialog.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input only shows a toast and keeps the dialog open.
				if (TextUtils.isEmpty(etContent.getText().toString())) {
					Toast.makeText(activity, "内容不能为空", Toast.LENGTH_SHORT).show();
					etContent.requestFocus();
				} else {
					String content = etContent.getText().toString();

					// The request is sent first, but the local "talk" update and the dismissal
					// below happen at once, without waiting for the server's reply.
					comment(aq, hashMap.get("id"), content,
							linearLayout,layout);

					try {
						// Appends {nick, comment} to the row's "talk" JSON so the next bind, which
						// rebuilds from that string, keeps showing it. If "talk" doesn't parse,
						// nothing is stored, and the comment appears only through the view the
						// server callback adds.
						JSONArray  jsonArray = new JSONArray (hashMap.get("talk"));
						JSONObject jdata = new JSONObject();
						jdata.put("nick", Application.pre.getStringValue("uname"));
						jdata.put("comment",content);
						jsonArray.put(jdata);
						hashMap.put("talk", jsonArray.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
					plDialog.dismiss();
				}
			}
		});

		plDialog.show();
	}

	/**
	 * 提交评论
	 */
	private void comment(AQuery aq, String did, final String content,
						 final LinearLayout linearLayout, final RelativeLayout layout) {
		// Sends the token, the item id as "sid" and the text as "comment_x" to the comment
		// endpoint, and expects a JSON object back.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("sid", did);
		params.put("comment_x", content);
		String url = Application.URL_LOCAL + "Prosk/commentsp";

		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// A null body means no usable response, so only a toast is shown.
				if (json == null) {
					Toast.makeText(activity, "网络加载慢，请稍候重试。", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// Code "1" means success: the panel is made visible and the line is added. Any
					// other code shows the server's "msg".
					if (json.optString("code").equals("1")) {
						layout.setVisibility(View.VISIBLE);
						addPinglunView(linearLayout, Application.pre.getStringValue("uname"), content);

					} else {
						Toast.makeText(activity, json.optString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置单层评论
	 */
	public TextView setSingleComment(final TextView tv, Context context, String username, String content) {
		// The username is wrapped in an IntentSpan in the panel colour, then followed by "：" and
		// the text. It appends to whatever the view already holds, so callers pass a freshly
		// inflated TextView.
		SpannableString userSS = new SpannableString(username);
		userSS.setSpan(new IntentSpan(context.getResources().getColor(R.color.app_panel_bg)),
				0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(userSS);
		tv.append("：" + content);
		// Lets the TextView route touches to the spans in its text.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return tv;
	}

	/**
	 * 设置多层评论
	 */
	public TextView setMultipleComment(final TextView tv, String username,
									   String toUserName, String content) {

		// Both names are styled as in setSingleComment and joined by " 回复 ", ending with "：" plus
		// the text.
		SpannableString userSS = new SpannableString(username);

		userSS.setSpan(new IntentSpan(activity.getResources().getColor(
						R.color.app_panel_bg)), 0, username.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.append(userSS);

		tv.append(" 回复 ");

		SpannableString toUserSS = new SpannableString(toUserName);

		toUserSS.setSpan(new IntentSpan(activity.getResources().getColor(
						R.color.app_panel_bg)), 0, toUserName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.append(toUserSS);

		tv.append("：" + content);

		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return tv;
	}

	/**
	 * Caches one row's child views in its tag so recycled rows skip the lookups.
	 */
	class holder{
		TextView project_name;
		TextView project_city;
		TextView project_industry;
		TextView project_financing;
		TextView project_money;
		TextView project_introduce;
		TextView project_content;
		private ImageView dynamic_zan_img;
		private ImageView dynamic_collect_img;
		private TextView dynamic_zan_tv;
		private TextView dynamic_collect_tv;
		private TextView dynamic_zanname;
		private TextView dynamic_pinlun;
		private LinearLayout tvzan;
		private LinearLayout dynamic_btn_collect;
		private LinearLayout llPinglunLayout;
		private RelativeLayout dynamic_pinglun_rl;
		private LinearLayout dynamic_pinglun_ll;
		private ImageView dynamic_comment_iv;

	}




}
