/*
 * Shows one answer with its author, attachments, like count and a paged list of comments, and lets
 * the user like it, comment on it or reply to a commenter. Laud loads everything from
 * problem_talk_list into two shared lists: list holds the attachments for the grid adapter and
 * commentlist holds the comments for the list adapter. TalkProble posts a comment, then clears
 * both lists and calls Laud again. Lauds toggles the like and adjusts the count shown on screen.
 * The ids that posting and liking send are only filled in by a successful Laud, so those actions
 * depend on the first load having completed.
 */
package com.lorlania.moneypulse.activity.investment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.library.view.MyListView;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.activity.ShowPhoto.ImagePagerActivity;
import com.lorlania.moneypulse.activity.answer.AnswerHomepageActivity;
import com.lorlania.moneypulse.adapter.AdapterComment;
import com.lorlania.moneypulse.adapter.ItemAudioAdapter;
import com.lorlania.moneypulse.util.PdfViewActivity;
import com.lorlania.moneypulse.view.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends BaseActivityWithSwipe {

	private CircleImageView img_comment;
	private PullToRefreshScrollView sv_pinglun;
	private TextView tv_comment_name, tv_comment_company_name_company_posi,
			tv_answer, tv_time_talk_count, tv_answer_reward_zan, tv_comment;

	private MyGridView gv_comment;

	private MyListView lv_comment;
	private EditText et_comment;
	private LinearLayout lls;
	/**
	 * Answer id taken from the loaded data and sent as "pid" when posting a comment; it stays
	 * empty until Laud succeeds.
	 */
	private String id = "";
	/**
	 * Uid of the commenter being replied to, sent as "s_uid"; empty means a comment on the answer
	 * itself. Tapping a comment sets it, and tapping lls or a successful post clears it.
	 */
	private String suid = "";
	/**
	 * time, uid and talk_count hold the loaded answer's time, author uid and comment count. uid is
	 * opened by tapping the avatar, and time and talk_count rebuild the count label after a post.
	 */
	private String time = "";
	private String uid = "";
	private int talk_count = 0;
	/**
	 * Also the answer id, but sent as "lid" when liking.
	 */
	private String wtid = "";
	/**
	 * Comment page requested by Laud; pull-down resets it to 1 and pull-up increments it.
	 */
	private int page = 1;
	private ArrayList<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> commentlist;
	private ItemAudioAdapter itemAudioAdapter;
	private AdapterComment adapterComment;
	private ArrayList<String> listphoto = new ArrayList<String>();
	/**
	 * zannumber counts the comments posted successfully on this screen, and zannumbers is
	 * talk_count plus that count, so talk_count 5 after two posts gives 7.
	 */
	int zannumber = 0;
	int zannumbers = 0;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		aq.id(R.id.tv_new_title).text("评论");
		findid();
		list = new ArrayList<HashMap<String, String>>();
		commentlist = new ArrayList<HashMap<String, String>>();

		// A type "1" attachment opens in the PDF viewer. Any other type sends every attachment
		// url, of every type, to the image pager starting at index id. That index matches the
		// tapped item because listphoto is built in the same order as list.
		itemAudioAdapter = new ItemAudioAdapter(this, list,
				new ItemAudioAdapter.LookPhote() {
					@Override
					public void LookPhote(int id) {
						listphoto.clear();
						if (list.get(id).get("type").equals("1")) {
							Intent intent = new Intent(CommentActivity.this,
									PdfViewActivity.class).putExtra("pdflj",
									list.get(id).get("url"));
							startActivity(intent);
						} else {
							for (int i = 0; i < list.size(); i++) {
								listphoto.add(list.get(i).get("url"));
							}
							imageBrower(id, listphoto);
						}

					}
				});
		gv_comment.setAdapter(itemAudioAdapter);
		Laud();
		adapterComment = new AdapterComment(this, commentlist,
				new AdapterComment.CallData() {
					@Override
					public void UserInfo(int id) {
						Intent intent = new Intent(CommentActivity.this,
								AnswerHomepageActivity.class);
						// id is the row position in commentlist, used here to open that
						// commenter's homepage.
						intent.putExtra("uid", "" + commentlist.get(id).get("uid"));
						startActivity(intent);
					}
				});
		lv_comment.setAdapter(adapterComment);
	}

	private void findid() {
		img_comment = (CircleImageView) viewId(R.id.img_comment);
		tv_comment_name = (TextView) viewId(R.id.tv_comment_name);
		tv_comment_company_name_company_posi = (TextView) viewId(R.id.tv_comment_company_name_company_posi);
		tv_answer = (TextView) viewId(R.id.tv_answer);
		tv_time_talk_count = (TextView) viewId(R.id.tv_time_talk_count);
		tv_answer_reward_zan = (TextView) viewId(R.id.tv_answer_reward_zan);
		gv_comment = (MyGridView) viewId(R.id.gv_comment);
		et_comment = (EditText) viewId(R.id.et_comment);
		tv_comment = (TextView) viewId(R.id.tv_comment);
		lv_comment = (MyListView) viewId(R.id.lv_comment);
		lls = (LinearLayout) viewId(R.id.lls);
		sv_pinglun = (PullToRefreshScrollView) viewId(R.id.sv_pinglun);
	}

	@Override
	public void regUIEvent() {
		tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input only shows a prompt; any non-empty text, whitespace included, is
				// posted.
				if (et_comment.getEditableText().toString().isEmpty()) {
					toastShort("请输入评论内容");
				} else {
					TalkProble();
				}
			}
		});

		lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a comment makes the next post a reply to its author and shows the
				// author's nick in the hint.
				suid = commentlist.get(position).get("uid");
				et_comment.setHint("回复" + commentlist.get(position).get("nick"));
			}
		});

		tv_answer_reward_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Lauds();
			}
		});

		sv_pinglun
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Pull-down starts over: page 1 is requested and both lists are emptied
						// first.
						page = 1;
						list.clear();
						commentlist.clear();
						itemAudioAdapter.notifyDataSetChanged();
						adapterComment.notifyDataSetChanged();
						Laud();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Pull-up asks for the next page. The attachments are replaced by those in
						// the new response, while earlier comments stay and the new ones are
						// appended after them.
						page = page + 1;
						list.clear();
						itemAudioAdapter.notifyDataSetChanged();
						Laud();
					}
				});

		img_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentActivity.this,
						AnswerHomepageActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});

		lls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping lls clears the reply target, so the next post goes to the answer itself.
				suid = "";
				et_comment.setHint("请填写内容");
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_comment;
	}

	private void Laud() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("id", getIntent().getStringExtra("id"));
		params.put("page", page + "");

		Application.LogInfo("params", params.toString());

		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL
								+ "Interlocution/problem_talk_list",
						params, JSONObject.class,
						new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json,
												 AjaxStatus status) {
								// A null json means the request failed. onRefreshComplete must
								// still be called, or the pull gesture stays in its loading state.
								if (json == null) {
									sv_pinglun.onRefreshComplete();
									toastShort("网络加载慢，请稍候重试。");
									return;
								}
								Application.LogInfo("problem_talk_list", json.toString());
								sv_pinglun.onRefreshComplete();

								try {
									if (json.optString("code").equals("1")) {
										JSONObject jsonobiect = json.optJSONObject("data");

										tv_comment_name.setText(jsonobiect
												.optString("u_name"));

										// The company label is hidden when both the name and the
										// position are empty, joined without a separator when only
										// one is empty, and shown as "name | position" when both
										// are present. Nothing here sets it visible again, so once
										// hidden it stays hidden on later loads.
										if (jsonobiect.optString("company_name")
												.equals("")
												&& jsonobiect.optString(
														"company_posi")
														.equals("")) {
											tv_comment_company_name_company_posi
													.setVisibility(View.GONE);
										}
										if (jsonobiect.optString("company_name")
												.equals("")
												|| jsonobiect.optString(
														"company_posi")
														.equals("")) {
											tv_comment_company_name_company_posi
													.setText(jsonobiect
															.optString("company_name")
															+ jsonobiect
															.optString("company_posi"));
										} else {
											tv_comment_company_name_company_posi
													.setText(jsonobiect
															.optString("company_name")
															+ " | "
															+ jsonobiect
															.optString("company_posi"));
										}

										Picasso.with(CommentActivity.this)
												.load(jsonobiect.optString("avater"))
												.centerCrop().resize(300, 300)
												.into(img_comment);
										tv_answer.setText(jsonobiect.optString("answer"));

										// Kept for the avatar tap, the post counter and the like
										// request.
										time = jsonobiect.optString("time");
										uid = jsonobiect.optString("uid");
										wtid = jsonobiect.optString("id");
										talk_count = jsonobiect
												.optInt("talk_count");
										tv_time_talk_count.setText(jsonobiect
												.optString("time")
												+ " ， "
												+ jsonobiect.optInt("talk_count")
												+ "个评论");
										tv_answer_reward_zan.setText(jsonobiect
												.optString("laud_count"));

										// is_zan "1" means the user has already liked the answer,
										// which is shown with ic_good2; otherwise ic_good1 is
										// shown. setBounds is required because
										// setCompoundDrawables draws the drawable at its existing
										// bounds, which would otherwise be zero-sized.
										if (jsonobiect.optString("is_zan")
												.equals("1")) {
											Drawable drawable = getResources()
													.getDrawable(
															R.drawable.ic_good2);
											drawable.setBounds(
													0,
													0,
													drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											tv_answer_reward_zan
													.setCompoundDrawables(
															drawable, null,
															null, null);
										} else {
											Drawable drawable = getResources()
													.getDrawable(
															R.drawable.ic_good1);
											drawable.setBounds(
													0,
													0,
													drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											tv_answer_reward_zan
													.setCompoundDrawables(
															drawable, null,
															null, null);
										}

										id = jsonobiect.optString("id");

										// Attachments are optional: a missing "file" array leaves
										// list unchanged, and each entry keeps only its type and
										// url.
										JSONArray file = jsonobiect
												.optJSONArray("file");
										if (file != null) {
											for (int i = 0; i < file.length(); i++) {
												HashMap<String, String> map = new HashMap<String, String>();
												JSONObject jsonObiect = file
														.optJSONObject(i);
												map.put("type",
														jsonObiect
																.optString("type"));
												map.put("url", jsonObiect
														.optString("url"));

												list.add(map);
											}

											if (list.size() > 0) {
												itemAudioAdapter
														.notifyDataSetChanged();
											}
										}

										JSONArray talk = jsonobiect
												.optJSONArray("talk");
										// Each comment is copied field by field into a map for the
										// adapter and appended after any comments from earlier
										// pages.
										for (int i = 0; i < talk.length(); i++) {
											HashMap<String, String> talkmap = new HashMap<String, String>();
											JSONObject jsonObiect = talk
													.optJSONObject(i);
											talkmap.put("nick",
													jsonObiect.optString("nick"));
											talkmap.put(
													"company_name",
													jsonObiect
															.optString("company_name"));
											talkmap.put(
													"company_posi",
													jsonObiect
															.optString("company_posi"));
											talkmap.put("avater", jsonObiect
													.optString("avater"));
											talkmap.put("id",
													jsonObiect.optString("id"));
											talkmap.put("sid",
													jsonObiect.optString("sid"));
											talkmap.put("uid",
													jsonObiect.optString("uid"));
											talkmap.put("comment",
													jsonObiect.optString("comment"));
											talkmap.put(
													"addtime",
													jsonObiect
															.optString("addtime"));
											commentlist.add(talkmap);

										}

										if (commentlist.size() > 0) {
											adapterComment
													.notifyDataSetChanged();
										}

										dimissProgressDialog();
									} else {
										toastShort(json.optString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});

	}

	private void TalkProble() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("pid", id);
		// type "2" is sent with every comment post, and s_uid is empty unless a reply target has
		// been chosen.
		params.put("comment", getEditTextString(et_comment));
		params.put("s_uid", suid);
		params.put("type", "2");

		Application.LogInfo("params", params.toString());

		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL
								+ "Interlocution/talk_proble",
						params, JSONObject.class,
						new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								if (json == null) {
									toastShort("网络加载慢，请稍候重试。");
									return;
								}
								Application.LogInfo("problem_talk_list",
										json.toString());
								try {
									if (json.optString("code").equals("1")) {
										// On success the reply target and the input are reset, and
										// the label shows talk_count plus the posts made here, so
										// talk_count 3 after one post shows 4. Laud's response
										// then rewrites the label with the server's count.
										suid = "";
										et_comment.setText("");
										toastShort(json.optString("msg"));
										zannumber++;
										zannumbers = talk_count + zannumber;
										tv_time_talk_count.setText(time + " "
												+ zannumbers + "个评论");
										et_comment.setHint("请填写评论内容");
										hideKeyboard();
										// Both lists are emptied before Laud reloads with the
										// current page value, so attachments and comments are
										// rebuilt from that single response and are not appended
										// twice.
										commentlist.clear();
										list.clear();
										Laud();// 刷新
										dimissProgressDialog();
									} else {
										toastShort(json.optString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

	}

	private void Lauds() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Application.pre.getStringValue("token"));
		// lid is the answer id, and type "3" is sent with every like request.
		params.put("lid", wtid);
		params.put("type", "3");

		Application.LogInfo("params", params.toString());

		aq.progress(setMessageForProgessDialogAdd("正在加载..."))
				.ajax(Application.URL_LOCAL + "Comuser/laud", params,
						JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								if (json == null) {
									toastShort("网络加载慢，请稍候重试。");
									return;
								}
								Application.LogInfo("Laud", json.toString());
								try {
									if (json.optString("code").equals("1")) {
										toastShort(json.optString("msg"));
										// Success covers both liking and unliking. Only this exact
										// message counts as a like: it raises the shown count by
										// one and switches to ic_good2. Any other success message
										// lowers the count by one and shows ic_good1. The count is
										// parsed from the label text, so "12" becomes "13";
										// non-numeric text throws, and the catch then skips the
										// update.
										if (json.optString("msg").equals(
												"点赞成功")) {
											String conunt = tv_answer_reward_zan
													.getText().toString();
											int laud_count = Integer.valueOf(
													conunt) + 1;
											tv_answer_reward_zan.setText(""
													+ laud_count);
											Drawable drawable = getResources()
													.getDrawable(
															R.drawable.ic_good2);
											drawable.setBounds(
													0,
													0,
													drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											tv_answer_reward_zan
													.setCompoundDrawables(
															drawable, null,
															null, null);
										} else {
											String conunt = tv_answer_reward_zan
													.getText().toString();
											int laud_count = Integer.valueOf(
													conunt) - 1;
											tv_answer_reward_zan.setText(""
													+ laud_count);

											Drawable drawable = getResources()
													.getDrawable(
															R.drawable.ic_good1);
											drawable.setBounds(
													0,
													0,
													drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											tv_answer_reward_zan
													.setCompoundDrawables(
															drawable, null,
															null, null);
										}
										dimissProgressDialog();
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
	 * Opens the image pager with the url list under "image_urls" and the starting index under
	 * "image_index".
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(CommentActivity.this,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
}
