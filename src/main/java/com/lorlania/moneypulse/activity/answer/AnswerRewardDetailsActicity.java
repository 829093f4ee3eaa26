/*
 * Shows a reward question's detail screen: a list header with the asker, price, question text and
 * an attachment grid, and a pull-to-refresh list of answers below it. initUI finds the views,
 * builds the two adapters and starts the first getInfo request. getInfo posts the token, question
 * id and page number, fills the header fields, and appends to two shared lists that the adapters
 * display: list for the question's attachments and pjlist for answers. Pulling down resets page to
 * 1 and clears both lists, while pulling up increments page and appends. Liking, adopting, editing
 * and deleting an answer each post a request, and on code "1" either patch pjlist in place or
 * reload from page 1.
 */
package com.lorlania.moneypulse.activity.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.ShowPhoto.ImagePagerActivity;
import com.lorlania.moneypulse.activity.investment.CommentActivity;
import com.lorlania.moneypulse.adapter.AnswerRewardDetailsCommentAdapter;
import com.lorlania.moneypulse.adapter.ItemAudioAdapter;
import com.lorlania.moneypulse.callback.DelectAndMofiny;
import com.lorlania.moneypulse.dialog.MyAnswerDialog;
import com.lorlania.moneypulse.dialog.ShareDialog;
import com.lorlania.moneypulse.dialog.StateDialog;
import com.lorlania.moneypulse.util.PdfViewActivity;
import com.lorlania.moneypulse.view.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills in the BaseActivityWithSwipe hooks: getLayout supplies the layout, initUI looks up views
 * and builds adapters, and regUIEvent attaches the click and refresh listeners; updateUI is left
 * empty.
 */
public class AnswerRewardDetailsActicity extends BaseActivityWithSwipe {

	private RelativeLayout rl_answer_reward_details_grzl;//个人资料
	private CircleImageView answer_reward_details_avatar;//悬赏人头像
	private MyGridView gv_answer_reward_details;//图片
	private TextView tv_answer;//回答
	private TextView answer_reward_details_question;//悬赏人名字
	private TextView answer_reward_details_question_zw_gs;//悬赏人，公司
	private PullToRefreshListView lv_answer_reward_details;//ListView
	private View vHead;//ListView头部
	private TextView answer_reward_details_money;//金额
	private AnswerRewardDetailsCommentAdapter answerRewardDetailsCommentAdapter;
	/**
	 * One map per answer, built in getInfo from "answerlist"; its "file" entry is the ArrayList
	 * returned by getChildList, and after Laud its "laud_count" holds an Integer rather than a
	 * String.
	 */
	private ArrayList<HashMap<String, Object>> pjlist;
	/**
	 * Question attachments with "type" and "url" keys, filled only from a page-1 response; the
	 * grid click treats type "1" as a PDF and type "2" as an image.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Scratch list cleared and rebuilt on each attachment tap, then handed to imageBrower.
	 */
	private ArrayList<String> listphoto;
	private ItemAudioAdapter imgerViewAdapter;
	/**
	 * Confirmation dialog in mode 3, reused for every adopt tap; CaiNa replaces its callback
	 * before each use.
	 */
	private StateDialog stateDialog;//采纳确认
	/**
	 * uid starts as "" so the header click can tell whether getInfo has filled it yet.
	 */
	private String id,  avater,uid = "", u_name, problem;
	private String html="";
	private LinearLayout answer_text_ll;
	private TextView answer_num;
	private ShareDialog shareDialog;
	/**
	 * Filled from each getInfo response and read by Forwardareward; button also decides whether
	 * the answer row is visible.
	 */
	private String share_url,share_name="",share_content = "",share_name_quan = "",share_img="",button;
	private RelativeLayout rl_tv_answer;
	private TextView my_qanda_answer_detail_wxh;//微信号


	@Override
	public void updateUI(Message msg) {
		
	}
	@Override
	public void initUI() {
		list=new ArrayList<>();
		listphoto = new ArrayList<>();
		pjlist= new ArrayList<>();
		stateDialog=new StateDialog(this, R.style.my_dialog_style, 3);

		answer_num=(TextView)viewId(R.id.answer_num);
		answer_text_ll=(LinearLayout)viewId(R.id.answer_text_ll);
		lv_answer_reward_details=(PullToRefreshListView)viewId(R.id.lv_answer_reward_details);
		// The header is inflated on its own, so its child views below are found through vHead
		// rather than viewId, and adding it as a header view makes it scroll with the answers.
		vHead=View.inflate(this, R.layout.lv_heard_answer_reward_details, null);
		rl_answer_reward_details_grzl=(RelativeLayout)vHead.findViewById(R.id.rl_answer_reward_details_grzl);
		answer_reward_details_avatar=(CircleImageView)vHead.findViewById(R.id.answer_reward_details_avatar);
		gv_answer_reward_details=(MyGridView)vHead.findViewById(R.id.gv_answer_reward_details);
		tv_answer=(TextView)vHead.findViewById(R.id.tv_answer);
		answer_reward_details_money=(TextView)vHead.findViewById(R.id.answer_reward_details_money);
		answer_reward_details_question=(TextView)vHead.findViewById(R.id.answer_reward_details_question);
		rl_tv_answer=(RelativeLayout)vHead.findViewById(R.id.rl_tv_answer);
		my_qanda_answer_detail_wxh=(TextView)vHead.findViewById(R.id.my_qanda_answer_detail_wxh);
		answer_reward_details_question_zw_gs=(TextView)vHead.findViewById(R.id.answer_reward_details_question_zw_gs);
		lv_answer_reward_details.getRefreshableView().addHeaderView(vHead);

		// Starts the first page load before the adapters below are built; the response callback
		// uses both adapters, which exist by the time it runs.
		getInfo();
		imgerViewAdapter=new ItemAudioAdapter(this, list, new ItemAudioAdapter.LookPhote() {
			@Override
			public void LookPhote(int position) {
				listphoto.clear();
				// Type "1" opens the single file in PdfViewActivity; any other type opens the
				// image pager over the type-"2" entries only.
				if (list.get(position).get("type").equals("1")) {
					Intent intent = new Intent(AnswerRewardDetailsActicity.this, PdfViewActivity.class)
							.putExtra("pdflj",list.get(position).get("url"));
					startActivity(intent);

				} else {
					// index counts the images in front of the tapped one so the pager opens on it,
					// e.g. types [2,1,2,2] with position 3 give listphoto from items 0, 2 and 3
					// and index 2.
					int index = 0;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).get("type").equals("2")) {
							if (i < position) {
								index++;
							}
							listphoto.add(list.get(i).get("url"));
						}
					}
					imageBrower(index, listphoto);
				}
			}
		});
		gv_answer_reward_details.setAdapter(imgerViewAdapter);
		answerRewardDetailsCommentAdapter=
				new AnswerRewardDetailsCommentAdapter(this,pjlist, new AnswerRewardDetailsCommentAdapter.AnswerRewardDetailsCall() {
			@Override
			public void zan(int position) {
				//点赞
				Laud(position);
			}

			@Override
			public void LookPhoto(int parentPosition, int childPosition) {
				listphoto.clear();
				// Each answer's "file" value is the list built by getChildList, which is never
				// null.
				ArrayList<HashMap<String, String>> childList = (ArrayList<HashMap<String, String>>) pjlist.get(parentPosition).get("file");
			if (childList.get(childPosition).get("type").equals("1")) {
				Intent intent = new Intent(AnswerRewardDetailsActicity.this, PdfViewActivity.class)
						.putExtra("pdflj",childList.get(childPosition).get("url").toString());
				startActivity(intent);
			} else {
				// Here every type other than "1" counts as an image, unlike the header grid, which
				// counts only "2"; e.g. child types [1,3,2] with childPosition 2 give two urls and
				// index 1.
				int index = 0;
				for (int i = 0; i < childList.size(); i++) {
					if (!childList.get(i).get("type").equals("1")) {
						if (i < childPosition) {
							index++;
						}
						listphoto.add(childList.get(i).get("url"));
					}
				}
				imageBrower(index, listphoto);
			}
			}

			@Override
			public void CaiNa(int position) {
				// The dialog is shown first and its callback set right after; confirming posts the
				// answer's "id" field as the aid to adopt.
				stateDialog.show();
				stateDialog.Call(new StateDialog.CallButton(){
					@Override
					public void Call() {
						//采纳
						adopt_answer(""+pjlist.get(position).get("id"));
					}
				});
			}
			@Override
			public void xiugai(int position) {
				//修改回答
				if(pjlist.get(position).get("adopt").equals("0")){
					final MyAnswerDialog myAnswerDialog = new MyAnswerDialog(
							AnswerRewardDetailsActicity.this,
							R.style.ActionSheetDialogStyle,
							""+pjlist.get(position).get("answer"), new DelectAndMofiny() {
						@Override
						public void Callcontent(String content) {
							// Saving sends ok "1" with the new text, and Delete below sends ok "2"
							// with the current text; both send the answer's "aid" and this row's
							// position.
							CallAndDtelte(content,""+pjlist.get(position).get("type"),"1", ""+pjlist.get(position).get("aid"),position);
						}

						@Override
						public void Delete() {
							CallAndDtelte(""+pjlist.get(position).get("answer"),""+pjlist.get(position).get("type"),"2",
									""+pjlist.get(position).get("aid"),position);
						}
					});
					Window win = myAnswerDialog.getWindow();
					myAnswerDialog.show();
					WindowManager.LayoutParams params = win.getAttributes();
					// The dialog width becomes 90% of getWindowWith(), e.g. 1080 gives 972; it is
					// applied to the window after show().
					params.width = (int)(Application.getInstance().getWindowWith() * 0.90);
					win.setAttributes(params);
				}
			}

			@Override
			public void UserInfo(int position) {
				Intent intent=new Intent(AnswerRewardDetailsActicity.this, AnswerHomepageActivity.class);
				intent.putExtra("uid",""+pjlist.get(position).get("uid"));
				startActivity(intent);
			}

			@Override
			public void pinglun(int position) {
				//评论
				Intent intent = new Intent(AnswerRewardDetailsActicity.this,
						CommentActivity.class)
						.putExtra("id", "" + pjlist.get(position).get("id"));
				goActivity(intent);
			}
		});
		lv_answer_reward_details.setAdapter(answerRewardDetailsCommentAdapter);


	}

		@Override
	public void regUIEvent() {
		rl_answer_reward_details_grzl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until a getInfo response has set uid, a tap shows the slow-network toast instead
				// of opening the homepage.
				if(!"".equals(uid)){
					Intent intent=new Intent(AnswerRewardDetailsActicity.this, AnswerHomepageActivity.class);
					intent.putExtra("uid",uid);
					startActivity(intent);
				}else{
					toastShort("当前网络慢,请稍候重试。");
				}
					
			}
		});
		tv_answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AnswerRewardDetailsActicity.this, AnswerEditextActivity.class).putExtra("id",getIntent().getStringExtra("id"));
				// Request code 200 is the one onActivityResult checks before reloading.
				startActivityForResult(intent,200);
			}
		});

	
		lv_answer_reward_details.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to the first page and empties both lists, notifying each adapter so the
				// old rows vanish before getInfo refills them.
				page=1;
				pjlist.clear();
				answerRewardDetailsCommentAdapter.notifyDataSetChanged();
				list.clear();
				imgerViewAdapter.notifyDataSetChanged();
				getInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page's answers are appended to pjlist; the header fields are
				// overwritten with the same question again.
				page=page+1;
				getInfo();
			}
		});
	}
	@Override
	public int getLayout() {
		return R.layout.activity_answer_reward_details;
	}
	/**
	 * Has the public, single-View form that a layout's android:onClick attribute calls.
	 */
	public void AnswerClick(View v){
		sendAnswer();
	}

	/**
	 * Page number of answers to request; 1 also marks a fresh load, the only case in which
	 * question attachments are added.
	 */
	private int page=1;
	private void getInfo(){
		Map<String, String> params=new HashMap<>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("problem_id", getIntent().getStringExtra("id"));
		params.put("page", ""+page);
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL + "Interlocution/problem_list",params,JSONObject.class,
						new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.e("jjjjj",""+json);
				// Stops the refresh indicator before the null check, so it also stops when no
				// response arrives.
				lv_answer_reward_details.onRefreshComplete();
				if (json == null) {
					toastShort("网络加载慢，请稍候重试。");
					return;
				}
				try {
					// Any code other than "1" leaves the screen unchanged.
					if (json.optString("code").equals("1")) {
						JSONArray array=json.getJSONArray("data");
						rl_answer_reward_details_grzl.setVisibility(View.VISIBLE);
						// Each entry in "data" overwrites the header fields and appends its
						// answers, so if several entries arrive, the last one decides the header.
						for (int i = 0, len = array.length(); i < len; i++) {
							JSONObject info=array.getJSONObject(i);
							answer_reward_details_question.setText(info.optString("u_name")+" 的悬赏");//用户名
							Picasso.with(AnswerRewardDetailsActicity.this).load(info.optString("avater")).centerCrop().resize(300, 300)
									.into(answer_reward_details_avatar);//加载头像
							answer_reward_details_money.setText(info.optString("price")+"元");//悬赏金额

							id=info.optString("id");
							avater=info.optString("avater");//头像
							uid=info.optString("uid");
							u_name=info.optString("u_name")+" 的提问";//用户名
							problem=info.optString("problem");//用户提问
							share_url=info.optString("share_url");
							share_name=info.optString("share_name");
							share_content=info.optString("share_content");
							share_img=info.optString("share_img");
							share_name_quan=info.optString("share_name_quan");
							button=info.optString("button");
							html = info.optString("html");

							// Only button "1" shows the answer entry row; any other value,
							// including an empty one, hides it.
							if(button.equals("1")){
								rl_tv_answer.setVisibility(View.VISIBLE);
							}else{
								rl_tv_answer.setVisibility(View.GONE);
							}

							// The WeChat line is shown only for a non-empty value; with an empty
							// value its visibility is left as it was.
							if(!info.optString("weixin").equals("")){
								my_qanda_answer_detail_wxh.setVisibility(View.VISIBLE);
								my_qanda_answer_detail_wxh.setText(""+info.optString("weixin"));
							}

							// A non-empty company_posi shows "position | company"; an empty one
							// hides the whole line, whatever company_name holds.
							if(!info.optString("company_posi").equals("")){
								answer_reward_details_question_zw_gs.setText(""+info.optString("company_posi")+" | "+info.optString("company_name"));
							}else{
								//没有
								answer_reward_details_question_zw_gs.setVisibility(View.GONE);
							}

							aq.id(R.id.answer_reward_details_content).text(info.optString("problem"));//设置提问信息
							aq.id(R.id.answer_reward_details_times).text(info.optString("time")+",    ");//多久前回答
							aq.id(R.id.answer_reward_details_status)
									.text(info.optString("answer")+"人回答,    "+info.optString("zf")+"人转发,    "+info.optString("browse")+"人看过");

							if(button.equals("1")){
							}else if(button.equals("2")){
							}else if(button.equals("3")){
							}else if(button.equals("4")){
							}

							//附件列表
							JSONArray imgjsonarray=info.optJSONArray("file");
							if(imgjsonarray!=null && page==1){ // only the first page adds the question's attachments
								for (int img = 0; img < imgjsonarray.length(); img++) {
									HashMap<String, String> map=new HashMap<>();
									JSONObject jsonObject=imgjsonarray.optJSONObject(img);
									map.put("type", jsonObject.optString("type"));
									map.put("url", jsonObject.optString("url"));
									list.add(map);
								}
								imgerViewAdapter.notifyDataSetChanged();
							}
							//悬赏评论
							JSONArray pjjsonarray=info.optJSONArray("answerlist");
							// Answers are appended, never replaced, so callers that want a fresh
							// list must clear pjlist before calling getInfo.
							if(pjjsonarray!=null){
								for (int pj= 0; pj<pjjsonarray.length(); pj++) {
									HashMap<String, Object> pjmap=new HashMap<>();
									JSONObject jsonObject=pjjsonarray.optJSONObject(pj);
									pjmap.put("id", jsonObject.optString("id"));
									pjmap.put("uid", jsonObject.optString("uid"));
									pjmap.put("time", jsonObject.optString("time"));
									pjmap.put("answer", jsonObject.optString("answer"));
									pjmap.put("type", jsonObject.optString("type"));
									pjmap.put("file", getChildList(jsonObject.optJSONArray("file")));
									pjmap.put("u_name", jsonObject.optString("u_name"));
									pjmap.put("avater", jsonObject.optString("avater"));
									pjmap.put("company_name", jsonObject.optString("company_name"));
									pjmap.put("company_posi", jsonObject.optString("company_posi"));
									pjmap.put("weixin", jsonObject.optString("weixin"));
									pjmap.put("talk_count", jsonObject.optString("talk_count"));
									pjmap.put("laud_count", jsonObject.optString("laud_count"));
									pjmap.put("is_zan", jsonObject.optString("is_zan"));
									pjmap.put("hdmoney", jsonObject.optString("hdmoney"));
									pjmap.put("adopt", jsonObject.optString("adopt"));
									pjmap.put("aid", jsonObject.optString("aid"));
									pjmap.put("button", jsonObject.optString("button"));
									pjlist.add(pjmap);
								}
								answerRewardDetailsCommentAdapter.notifyDataSetChanged();
							}
							
						}
					} 
					
				} catch (Exception e) {
					// Any exception, such as a missing "data" array from getJSONArray, is only
					// logged, and entries after the failing one are skipped.
					e.printStackTrace();
				}
		}});
	}

	//回答附件列表
	private ArrayList<HashMap<String, String>> getChildList(JSONArray file) {
		// A null or missing "file" array yields an empty list, so LookPhoto always gets a list.
		ArrayList<HashMap<String, String>> childList = new ArrayList<>();
		for (int i = 0; file != null && i < file.length(); i++) {
			JSONObject jsonObject = file.optJSONObject(i);
			HashMap<String, String> map = new HashMap<>();
			map.put("url", jsonObject.optString("url"));
			map.put("type", jsonObject.optString("type"));
			childList.add(map);
		}
		return childList;
	}

	public void Forwardareward(View view){
		// The share link appends the current user's uid and the question id to the server's
		// share_url, e.g. share_url "S", uid 7 and id 42 give "S/uid/7/pid/42".
		String url=share_url+"/uid/"+ Application.pre.getStringValue("uid")+"/pid/"+getIntent().getStringExtra("id");
		shareDialog = new ShareDialog(this,url, share_name,share_content,getIntent().getStringExtra("id"),share_name_quan,share_img,"1");
		shareDialog.show(Gravity.BOTTOM);
	}

	//发送回答
	private void sendAnswer() {
		// Posts an answer of type "1" with empty text for this question; on code "1" it shows a
		// mode-2 StateDialog at 90% width and hides answer_text_ll, otherwise it toasts the
		// server's msg.
		Map<String, Object> params=new HashMap<>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("problem_id", getIntent().getStringExtra("id"));
		params.put("type", "1");
		params.put("answer", "");
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL + "Interlocution/answer",params,JSONObject.class,
						new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Application.LogInfo("problem_list", ""+json);
				// A null response throws inside the try and is only logged, so no toast appears.
				try {
					if (json.optString("code").equals("1")) {
						StateDialog stateDialog = new StateDialog(AnswerRewardDetailsActicity.this, R.style.ActionSheetDialogStyle, 2);
						Window win = stateDialog.getWindow();
						stateDialog.show();
						WindowManager.LayoutParams params = win.getAttributes();
						params.width = (int)(Application.getInstance().getWindowWith() * 0.90);
						win.setAttributes(params);

						answer_text_ll.setVisibility(View.GONE);
					}else{
						toastShort(""+json.optString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	//点赞或者是取消
	private void Laud(final int position) {
		// Toggles a like on the answer at position, sending its "id" as lid with type "3".
		Map<String, Object> params=new HashMap<>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("lid", pjlist.get(position).get("id"));
		params.put("type", "3");
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL + "Comuser/laud",params,JSONObject.class,
						new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Application.LogInfo("Laud", ""+json);
				try {
					if (json.optString("code").equals("1")) {
						toastShort(json.optString("msg"));
						// The direction is read from the server message: exactly "点赞成功" sets
						// is_zan to "1" and adds one, and any other message with code "1" sets "0"
						// and subtracts one; e.g. "5" becomes 6 or 4.
						if (json.optString("msg").equals("点赞成功")) {
							pjlist.get(position).put("is_zan", "1");
							// Prefixing with "" turns the count back into a String whether it is
							// still the original String or an Integer stored by an earlier toggle.
							String conunt = "" + pjlist.get(position).get("laud_count");
							int laud_count = Integer.valueOf(conunt) + 1;
							pjlist.get(position).put("laud_count",laud_count);
						}else{
							pjlist.get(position).put("is_zan", "0");
							String conunt = "" + pjlist.get(position).get("laud_count");
							int laud_count = Integer.valueOf(conunt) - 1;
							pjlist.get(position).put("laud_count",laud_count);
						}
						answerRewardDetailsCommentAdapter.notifyDataSetChanged();
						// The progress dialog is dismissed here only on the success path.
						dimissProgressDialog();
					}else{
						toastShort(""+json.optString("msg"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens ImagePagerActivity with the url list under "image_urls" and the starting position
	 * under "image_index".
	 */
	protected void imageBrower(int position, ArrayList<String> list) {
		Intent intent = new Intent(AnswerRewardDetailsActicity.this,ImagePagerActivity.class);
		intent.putExtra("image_urls", list);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	//确认采纳
	private void adopt_answer(String aid) {
		Map<String, String> params=new HashMap<>();
		params.put("problem_id", getIntent().getStringExtra("id"));
		params.put("token", Application.pre.getStringValue("token"));
		params.put("aid", aid);
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL + "Interlocution/adopt_answer",params,JSONObject.class,
						new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.e("json",""+json);
				try {
					// On success the screen reloads from page 1 with both lists emptied, so the
					// adoption state comes back from the server.
					if (json.optString("code").equals("1")) {
							page=1;
							pjlist.clear();
							list.clear();
							getInfo();
					}else{
						toastShort(""+json.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 *  修改回答和删除回答
	 *  ok=1,修改  ok=2,删除
	 */
	private void CallAndDtelte(final String content,final String type,final String ok,final String aid, final int position) {
		Map<String, String> params = new HashMap<>();
		params.put("token", Application.pre.getStringValue("token"));//登录令牌
		params.put("aid", aid);//回答id
		params.put("ok", ok);//1修改  2删除
		params.put("type", type);//回答类型
		params.put("answer", content);//回答内容
		Application.LogInfo("params", params.toString());
		aq.progress(setMessageForProgessDialogAdd("正在加载...")).ajax(
				Application.URL_LOCAL + "Interlocution/edit_answer", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
										 AjaxStatus status) {
						try {
							Application.LogInfo("wait_treatment",
									json.toString());
							// Stops any pull-to-refresh indicator; a null json throws before this
							// line and is only logged.
							lv_answer_reward_details.onRefreshComplete();
							if (json.optString("code").equals("1")) {
								if (ok.equals("1")) {
									Log.e("json", json.toString());
									toastShort(json.optString("msg"));// 提示信息

									pjlist.get(position).put("answer",content);
									answerRewardDetailsCommentAdapter.notifyDataSetChanged();
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									// 切换软键盘
									imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
								} else if (ok.equals("2")) {
									pjlist.remove(position);
									answerRewardDetailsCommentAdapter.notifyDataSetChanged();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==200){
			if(resultCode==200){
				// A reload needs request 200, result 200 and a non-null data intent; it starts again
				// from page 1.
				if(data!=null){
					page=1;
					pjlist.clear();
					list.clear();
					getInfo();
				}
			}
		}
	}
	

}
