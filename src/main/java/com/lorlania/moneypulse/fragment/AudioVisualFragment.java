/*
 * Shows a pull-to-refresh list of paid question-and-answer entries with a banner pager above it,
 * loading each page from the "Interlocution/eavesdropping_list" endpoint into `lists`, one map per
 * row. Adapter callbacks open a text-answer dialog, toggle audio playback on a worker thread, open
 * a detail screen or open a pay dialog. The pay dialog's row index is kept in `pos`. When a "pay"
 * broadcast later reports success, refreshList fetches that row's page again and copies the new
 * answer into the row. `page` is shared by the pull handlers and getList, so it must be set before
 * getList runs.
 */
package com.lorlania.moneypulse.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.fragment.BaseViewPagerFragment;
import com.lorlania.library.view.MyListView;
import com.lorlania.library.view.ViewPagerLoading;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.LoginActivity;
import com.lorlania.moneypulse.activity.answer.AudioVisualDetailsActicity;
import com.lorlania.moneypulse.adapter.AudioVisualAdapter;
import com.lorlania.moneypulse.dialog.AnswerDialog;
import com.lorlania.moneypulse.dialog.PayDialog;
import com.lorlania.moneypulse.util.MediaPlayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint check is suppressed because the only constructor takes a FragmentManager and there is
 * no no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class AudioVisualFragment extends BaseViewPagerFragment {
	private MyListView audio_visua_list;//列表
	private ViewPagerLoading audio_visua_vp;
	private TextView audio_visua_num;
	private AudioVisualAdapter audioVisualAdapter;
	private MediaPlayUtil mMediaPlayUtil;
	/**
	 * The adapter gets this list when it is built. Rows are added or edited in place here, and
	 * each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String,Object>>();
	private PullToRefreshScrollView audio_visual_sc;
	/**
	 * A 1-based page number sent by getList. Pull-down resets it to 1 and pull-up increments it.
	 */
	private int page = 1;
	/**
	 * Banner image views. They are rebuilt from the "imgs" array after every successful getList.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private Receiver myBroadcastReceiver;
	/**
	 * The index in `lists` of the row whose pay dialog was opened last. refreshList reads it when
	 * the pay broadcast arrives.
	 */
	private int pos;
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String,String>>();
	public AudioVisualFragment(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int setContentView() {
		return R.layout.fragment_audio_visual;
	}

	@Override
	public void undateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		audio_visua_list=(MyListView) findViewById(R.id.audio_visua_list);
		audio_visua_vp=(ViewPagerLoading) findViewById(R.id.audio_visua_vp);
		audio_visual_sc=(PullToRefreshScrollView) findViewById(R.id.audio_visual_sc);
		audio_visua_list.setFocusable(false);
		mMediaPlayUtil = MediaPlayUtil.getInstance();
		audioVisualAdapter = new AudioVisualAdapter(getActivity(), lists, new AudioVisualAdapter.Callback() {
			 
			@Override
			public void userInfo(int position) {
				
				
			}
			
			@Override
			public void result(String type,final int position) {
				//type 1、文字 2、音频 3、偷听
				Log.e("type",type);
				if(type.equals("1")){
					stopAudio();
					String answer=""+lists.get(position).get("answer");
					if(answer!=null){
					AnswerDialog answerDialog = new AnswerDialog(getActivity(), R.style.ActionSheetDialogStyle, answer, "回答");
					// The dialog width is set after show() to 90% of the window width reported by
					// Application.
					Window win = answerDialog.getWindow();
					answerDialog.show();
					WindowManager.LayoutParams params = win.getAttributes();
			    	params.width = (int) (Application.getInstance().getWindowWith()*0.9);
			    	win.setAttributes(params);
					}		
				}else if(type.equals("2")){
					Log.e("answer", ""+lists.get(position).get("answer"));
					// Playback runs off the UI thread. A tap stops any playing audio; otherwise it
					// plays this row's "answer" value. So tapping a second row while one is
					// playing only stops playback.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// If the field is null, the singleton is fetched again before
							// toggling.
							if (mMediaPlayUtil != null) {
								if (mMediaPlayUtil.isPlaying()) {
									mMediaPlayUtil.stop();
								} else {
									mMediaPlayUtil.play(""+lists.get(position).get("answer"));
								}
							} else {
								mMediaPlayUtil = MediaPlayUtil.getInstance();
								if (mMediaPlayUtil.isPlaying()) {
									mMediaPlayUtil.stop();
								} else {
									mMediaPlayUtil.play(""+lists.get(position).get("answer"));
								}
							}
						}
					}).start();
				}else if(type.equals("3")){//偷听
					// This is saved before the dialog opens because the payment result comes back
					// later through Receiver, not through this callback.
					pos = position;
					stopAudio();
					PayDialog payDialog = new PayDialog(getActivity(), R.style.ActionSheetDialogStyle,""+lists.get(position).get("adopt"),"1","","",2);
					Window win = payDialog.getWindow();
					payDialog.show();
					WindowManager.LayoutParams params = win.getAttributes();
			    	params.width = (int) (Application.getInstance().getWindowWith()*0.9);
			    	win.setAttributes(params);
				}
				
				
			}
			@Override
			public void text(View v) {
				// The adapter supplies the count view here. The cast throws if that view is not a
				// TextView.
				audio_visua_num=(TextView) v;
			
				
			}

			@Override
			public void GoAudioNisualDetails(int position) {
				Intent intent=new Intent(getActivity(),AudioVisualDetailsActicity.class);
				intent.putExtra("id", ""+lists.get(position).get("id"));
				
				startActivity(intent);
			}

			@Override
			public void LookPhote(int position, int po,
					ArrayList<HashMap<String, String>> list) {
			
				
			}
		});
		// The first page is requested as soon as the adapter is attached. The receiver is
		// registered on the host activity, and onDestroy removes it.
		audio_visua_list.setAdapter(audioVisualAdapter);
		getList();
		myBroadcastReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("pay");
		getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
	}
public class Receiver extends  BroadcastReceiver{
	@Override
	public  void onReceive(Context context, Intent intent) {  
         // "ispay" equal to "1" means the payment succeeded, and only the paid row is refreshed.
         // Any other value shows a failure toast. Missing extras would throw here.
         if(intent.getExtras().getString("ispay").equals("1")){
        	 refreshList();
         }else{
        	showToatWithShort("支付失败！"); 
         }
	}

	}
	@Override
	public void regUIEvent() {
		audio_visual_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down stops audio, resets to page 1 and empties the list before the request,
				// so new rows are not appended after old ones.
				stopAudio();
				page=1;
				lists.clear();
				audioVisualAdapter.notifyDataSetChanged();
				getList();
			}

		
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up requests the next page, and getList appends its rows to the end of
				// `lists`.
				page++;
				getList();
			}
		});
		audio_visua_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(getActivity(),AudioVisualDetailsActicity.class);
				intent.putExtra("id", ""+lists.get(position).get("id"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Audio stops whenever the fragment is paused, so it does not keep playing off-screen.
		stopAudio();
	}

	private void stopAudio() {
		if (mMediaPlayUtil != null&& mMediaPlayUtil.isPlaying()) {
			mMediaPlayUtil.stop();
	
		}
	}
	
	private void refreshList(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		// The server paging that getList sends starts at 1, so the next line requests rowPage + 1.
		// For example, a row stored with page "2" makes this request page 3.
		final int rowPage = Integer.valueOf("" + lists.get(pos).get("page")); // 付款行所在的页，从0起
		params.put("page", (rowPage + 1) + "");
		Application.LogInfo("params", params.toString());
		aq.progress(getProgressDialog("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/eavesdropping_list", params,JSONObject.class,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// A null json means the request returned nothing. The refresh indicator is still
				// stopped so the pull view does not stay stuck.
				if (json == null) {
					audio_visual_sc.onRefreshComplete();
					showToatWithShort("网络加载慢，请稍候重试。");
					return;
				}
				try {
					Application.LogInfo("eavesdropping_list", json.toString());
					audio_visual_sc.onRefreshComplete();
					datas.clear();
					if (json.optString("code").equals("1")) {
						JSONArray jsonArray=json.getJSONObject("data").optJSONArray("list");
						// This finds the paid row's index within the returned page by taking `pos`
						// minus pagenum × rowPage. With pagenum 10, rowPage 2 and pos 23, it reads
						// list item 3. Only "answer" is replaced, and the other row fields stay as
						// they were.
						lists.get(pos).put("answer", jsonArray.getJSONObject(pos - json.optInt("pagenum") * rowPage).optString("answer"));
						Application.LogInfo("answer", lists.get(pos).get("answer") + "");
						audioVisualAdapter.notifyDataSetChanged();
					}else{
						showToatWithShort(json.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void getList(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Application.pre.getStringValue("token"));
		params.put("page", page + "");
		Application.LogInfo("params", params.toString());
		aq.progress(getProgressDialog("正在加载...")).ajax(Application.URL_LOCAL + "Interlocution/eavesdropping_list", params,JSONObject.class,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// On failure the refresh indicator is stopped and a retry toast is shown, and no
				// rows are added.
				if (json == null) {
					audio_visual_sc.onRefreshComplete();
					showToatWithShort("网络加载慢，请稍候重试。");
					return;
				}
				try {
					Application.LogInfo("eavesdropping_list", json.toString());
					audio_visual_sc.onRefreshComplete();
					// A code of "1" means success. Any other code shows the server message and
					// checks it for an expired login.
					if (json.optString("code").equals("1")) {
						JSONArray jsonArray=json.getJSONObject("data").optJSONArray("list");
						JSONArray imgs=json.getJSONObject("data").optJSONArray("imgs");
						// The banner is rebuilt on every successful page load, pull-up included.
						setViewpager(imgs);
						// The JSON fields are copied into a row map under the same keys, and
						// "isplay" always starts at "1". Rows are appended, so the index in
						// `lists` runs across all loaded pages, which is what refreshList relies
						// on.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", jsonObject.optString("id"));
							map.put("problem", jsonObject.optString("problem"));
							map.put("price", jsonObject.optString("price"));
							map.put("adopt", jsonObject.optString("adopt"));
							map.put("uid", jsonObject.optString("uid"));
							map.put("answer", jsonObject.optString("answer"));
							map.put("type", jsonObject.optString("type"));
							map.put("u_name", jsonObject.optString("u_name"));
							map.put("avater", jsonObject.optString("avater"));
							map.put("info", jsonObject.optString("info"));
							map.put("hear", jsonObject.optString("hear"));
							map.put("laud", jsonObject.optString("laud"));
							map.put("length", jsonObject.optString("length"));
							map.put("listtype",jsonObject.optString("listtype"));
							map.put("page",jsonObject.optString("page"));
							map.put("isplay","1");
							lists.add(map);
						}
						audioVisualAdapter.notifyDataSetChanged();
					}else{
						showToatWithShort(json.optString("msg"));
						isOverdue(json.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void setViewpager(JSONArray imgs){
		// The old views are cleared first so the banners do not pile up across loads.
		views.clear();
		for (int i = 0; i < imgs.length(); i++) {
			ImageView imageView=new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// AQuery loads each image asynchronously from the string at index i.
			aq.id(imageView).image(imgs.optString(i));
			views.add(imageView);
		}
		audio_visua_vp.setViews(views, new ViewPagerLoading.Callback() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onClick(int position) {
				
				
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initUI registered the receiver.
		if(myBroadcastReceiver != null){
			getActivity().unregisterReceiver(myBroadcastReceiver);
		}
	}
	public void isOverdue(String s){
		// Only this exact server message opens the login screen. Any other failure message is just
		// shown as a toast by the caller.
		if(s.equals("登录已失效!请重新登陆")){
        	Intent intent = new Intent(getActivity(), LoginActivity.class);
        	startActivity(intent);
        }
	}
}
