/*
 * Binds rows of question-and-answer records, each a HashMap of string fields, into reusable list
 * item views, and forwards taps to a Callback supplied by the owner. getView inflates
 * item_my_qanda_anwser only for a new view and caches its children in a ViewHolder. On every bind
 * it then sets text and visibility from the row's fields: show_type picks the prompt and the
 * secret-question styling, p_type picks which answer panels appear, type picks text or voice
 * presentation, and weixin decides the final state of the wxh line. The adapter only reads the
 * caller's list, and every user action leaves through a Callback method with the row position.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class MyQandAAnswerAdapter extends BaseAdapter {
	
	/**
	 * The caller's list, kept by reference and read again on every bind or click; p_type, type and
	 * answer are compared with equals on their values directly, as are status and isplay in some
	 * branches, so those keys must be present in each map.
	 */
	private ArrayList<HashMap<String,String>> data;
	
	private Context context;
	public String type;
	/**
	 * Caches the child views of one inflated row so reuse skips findViewById; because one holder
	 * serves many positions over time, each bind has to set every view state it depends on.
	 */
	class ViewHolder {
		TextView audio_visua_pay, audio_visua_num, audio_visua_attribute,
				audio_visua_prompt;
		SpannableString msp=null;
		
		ImageView audio_visua_type, audio_visua_audio;
		LinearLayout audio_visua_result;
		CircleImageView my_qanda_answer_avatar;
		RelativeLayout rl_my_qanda_answer_avatar;
		TextView my_qanda_answer_name, my_qanda_answer_content,tv_my_qanda_answer_prompt;
		TextView my_qanda_answer_wxh, my_qanda_answer_time;
		FilterButton my_qanda_answer_audio_visua;
		RelativeLayout my_qanda_answer_audio_visua_rl;
		LinearLayout rl_my_qanda_answer_audio_visua;
		LinearLayout ll_my_qanda_answer_content;
	}

	private AQuery aq;
	public Callback callback;
	/**
	 * Implemented by the owner to act on taps; each method receives the adapter position of the
	 * tapped row, which indexes data.
	 */
	public interface Callback {
		public void result(String type, int position);// 1文字，2语音，3未回答
		public void answer(int position);
		public void userInfo(int position);
		public void wtInfo(int position);

	}
	
	public MyQandAAnswerAdapter(Context context,
			ArrayList<HashMap<String, String>> data, String type,Callback callback) {
		this.data = data;
		this.context = context;
		this.callback = callback;
		this.type=type;
		aq = new AQuery(context);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map; callers read data directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Never assigned, so it stays "" and the voice branch in the click handler
	 * always resets the icon to the play state.
	 */
	private String isplay = "";

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Only a new row view is inflated and searched; the holder is stored as its tag so later
		// reuse of this view takes the else branch.
		if (convertView == null) {			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_qanda_anwser, null);
			holder.audio_visua_type = (ImageView) convertView
					.findViewById(R.id.audio_visua_type);
			holder.audio_visua_audio = (ImageView) convertView
					.findViewById(R.id.audio_visua_audio);
			holder.audio_visua_result = (LinearLayout) convertView
					.findViewById(R.id.audio_visua_result);
			holder.audio_visua_pay = (TextView) convertView
					.findViewById(R.id.audio_visua_pay);
			holder.audio_visua_num = (TextView) convertView
					.findViewById(R.id.audio_visua_num);
			holder.audio_visua_attribute = (TextView) convertView
					.findViewById(R.id.audio_visua_attribute);
			holder.audio_visua_prompt = (TextView) convertView
					.findViewById(R.id.audio_visua_prompt);

			holder.my_qanda_answer_avatar = (CircleImageView) convertView
					.findViewById(R.id.my_qanda_answer_avatar);
			holder.my_qanda_answer_name = (TextView) convertView
					.findViewById(R.id.my_qanda_answer_name);
			holder.my_qanda_answer_content = (TextView) convertView
					.findViewById(R.id.my_qanda_answer_content);
			holder.tv_my_qanda_answer_prompt= (TextView) convertView
					.findViewById(R.id.tv_my_qanda_answer_prompt);
			holder.my_qanda_answer_wxh = (TextView) convertView
					.findViewById(R.id.my_qanda_answer_wxh);
			holder.my_qanda_answer_time = (TextView) convertView
					.findViewById(R.id.my_qanda_answer_time);
			holder.my_qanda_answer_audio_visua = (FilterButton) convertView
					.findViewById(R.id.my_qanda_answer_audio_visua);
			holder.my_qanda_answer_audio_visua_rl = (RelativeLayout) convertView
					.findViewById(R.id.my_qanda_answer_audio_visua_rl);
			holder.rl_my_qanda_answer_audio_visua = (LinearLayout) convertView
					.findViewById(R.id.rl_my_qanda_answer_audio_visua);
			holder.rl_my_qanda_answer_avatar = (RelativeLayout) convertView
					.findViewById(R.id.rl_my_qanda_answer_avatar);
			holder.ll_my_qanda_answer_content = (LinearLayout) convertView
					.findViewById(R.id.ll_my_qanda_answer_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Picasso loads the avatar URL asynchronously and scales it to 100 by 100 pixels before
		// placing it in the circular view.
		Picasso.with(context).load(data.get(position).get("avater"))
				.resize(100, 100).into(holder.my_qanda_answer_avatar); 
		holder.my_qanda_answer_name.setText(data.get(position).get("u_name"));
		holder.my_qanda_answer_content
				.setText(data.get(position).get("problem"));
		holder.my_qanda_answer_audio_visua.setText(data.get(position).get(
				"info"));
		holder.audio_visua_num.setText(data.get(position).get("length"));
		// Show types "1" and "2" both set the prompt from the row; any other value leaves whatever
		// prompt text the reused view already held.
		if ("1".equals(data.get(position).get("show_type"))) {
			holder.tv_my_qanda_answer_prompt.setText(data.get(position).get("prompt"));
		} else if ("2".equals(data.get(position).get("show_type"))){
			holder.tv_my_qanda_answer_prompt.setText(data.get(position).get("prompt"));			
		}
		// For show type "2" the content is rebuilt as a spannable that puts a highlighted label
		// before the problem; for "1" the problem goes to the wxh line, though the weixin check
		// further down decides that line's final text and visibility.
		if("1".equals(data.get(position).get("show_type"))){
			holder.my_qanda_answer_wxh.setVisibility(View.VISIBLE);
			holder.my_qanda_answer_wxh.setText(data.get(position).get("problem"));
		}else if ("2".equals(data.get(position).get("show_type"))) {
			String msg =" 秘密提问 "+data.get(position).get("problem");
			SpannableString msp = new SpannableString(msg);
			Resources res=context.getResources();
			Drawable bg=res.getDrawable(R.drawable.text_background);
			// Indexes 0 to 6 cover exactly the leading space, the four label characters and the
			// trailing space, giving them a blue background, white text and a 40 pixel size while
			// the problem text from index 6 on stays plain.
			msp.setSpan(new BackgroundColorSpan(Color.parseColor("#3BC1FD")),0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			msp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			msp.setSpan(new AbsoluteSizeSpan(40), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
            
			holder.my_qanda_answer_content.setText(msp);  
			// LinkMovementMethod makes the content view handle touches on clickable spans inside
			// its text.
			holder.my_qanda_answer_content.setMovementMethod(LinkMovementMethod.getInstance());
			holder.my_qanda_answer_wxh.setVisibility(View.GONE);
		}
		// The adapter-wide type hides the time line for "2"; for "1" only the text is set, so
		// visibility stays as the layout or an earlier bind left it.
		if("2".equals(type)){
			holder.my_qanda_answer_time.setVisibility(View.GONE);
		}else if("1".equals(type)){
			holder.my_qanda_answer_time.setText(data.get(position).get("time"));
		}
		// p_type "1" and "3" show only the audio_visua_rl panel, "2" shows only the rl_ panel and
		// only when status is "1", "4" shows only the prompt, and "5" shows the attribute line
		// plus the audio_visua_rl panel; any other value changes none of these four views.
		if (data.get(position).get("p_type").equals("1")) {
			holder.rl_my_qanda_answer_audio_visua.setVisibility(View.GONE);
			holder.my_qanda_answer_audio_visua_rl.setVisibility(View.VISIBLE);
			holder.audio_visua_attribute.setVisibility(View.GONE);
			holder.audio_visua_prompt.setVisibility(View.GONE);
		} else if (data.get(position).get("p_type").equals("2")) {
			if (data.get(position).get("status").equals("1")) {
				holder.rl_my_qanda_answer_audio_visua
						.setVisibility(View.VISIBLE);
			} else {
				holder.rl_my_qanda_answer_audio_visua.setVisibility(View.GONE);
			}
			holder.my_qanda_answer_audio_visua_rl.setVisibility(View.GONE);
			holder.audio_visua_attribute.setVisibility(View.GONE);
			holder.audio_visua_prompt.setVisibility(View.GONE);
		} else if (data.get(position).get("p_type").equals("3")) {
			holder.rl_my_qanda_answer_audio_visua.setVisibility(View.GONE);
			holder.audio_visua_attribute.setVisibility(View.GONE);
			holder.my_qanda_answer_audio_visua_rl.setVisibility(View.VISIBLE);
			holder.audio_visua_prompt.setVisibility(View.GONE);
		} else if (data.get(position).get("p_type").equals("4")) {
			holder.rl_my_qanda_answer_audio_visua.setVisibility(View.GONE);
			holder.my_qanda_answer_audio_visua_rl.setVisibility(View.GONE);
			holder.audio_visua_attribute.setVisibility(View.GONE);
			holder.audio_visua_prompt.setVisibility(View.VISIBLE);
		} else if (data.get(position).get("p_type").equals("5")) {
			holder.rl_my_qanda_answer_audio_visua.setVisibility(View.GONE);
			holder.audio_visua_attribute.setVisibility(View.VISIBLE);
			holder.my_qanda_answer_audio_visua_rl.setVisibility(View.VISIBLE);
			holder.audio_visua_prompt.setVisibility(View.GONE);
		}

		// Type "1" is a text answer; any other type is treated as voice, where isplay "1" shows
		// the play icon and anything else the stop icon. The attribute line joins price, hear and
		// laud, so price 5, hear 12, laud 3 on a voice row gives 价值5元,    12听过,    3人觉得值.
		if (data.get(position).get("type").equals("1")) {
			holder.audio_visua_type.setBackgroundResource(R.drawable.ic_text);
			holder.audio_visua_pay.setText("点击查看");
			holder.audio_visua_audio.setVisibility(View.GONE);
			holder.audio_visua_attribute.setText("价值" + data.get(position).get("price") + "元,    " + data.get(position).get(
					"hear") + "人看过,    " + data.get(position).get("laud") + "人觉得值");
		} else {
			holder.audio_visua_attribute.setText("价值" + data.get(position).get("price") + "元,    " + data.get(position).get(
					"hear") + "听过,    " + data.get(position).get("laud") + "人觉得值");
			if (data.get(position).get("isplay").equals("1")) {
				holder.audio_visua_type.setBackgroundResource(R.drawable.ic_play);
				holder.audio_visua_pay.setText("点击播放");
			} else {
				holder.audio_visua_type.setBackgroundResource(R.drawable.ic_stop);
				holder.audio_visua_pay.setText("正在播放");
			}
		}

		// A final copy lets the anonymous listener reach this row's holder.
		final ViewHolder finalHolder = holder;
		// Listeners are reassigned on every bind so the captured position always matches the row
		// now shown in this reused view.
		holder.audio_visua_result.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A nonempty answer reports "1" for type "1", or "2" for type "2" after resetting
				// the icon and label; an empty answer reports "3" whatever the type, and a
				// nonempty answer with another type reports nothing.
				if (data.get(position).get("type").equals("1")
						&& !data.get(position).get("answer").equals("")) {
					callback.result("1", position);
				} else if (data.get(position).get("type").equals("2")
						&& !data.get(position).get("answer").equals("")) {
					if (!isplay.equals("1")) {
						finalHolder.audio_visua_type
								.setBackgroundResource(R.drawable.ic_play);
						finalHolder.audio_visua_pay.setText("点击播放");
					}
					callback.result("2", position);
				} else if (data.get(position).get("answer").equals("")) {
					callback.result("3", position);
				}
			}
		});

		// The answer button, avatar area and content area each forward the position to their own
		// Callback method.
		holder.my_qanda_answer_audio_visua
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						callback.answer(position);
					}
				});
		
		holder.rl_my_qanda_answer_avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.userInfo(position);				
			}
		});
		holder.ll_my_qanda_answer_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.wtInfo(position);
			}
		});
		
		// Runs after the show_type block, so it has the last word on the wxh line: a null or empty
		// weixin hides and clears it even when show type "1" had filled it with the problem, and
		// any other value shows the weixin text instead.
		if("".equals(data.get(position).get("weixin")) || data.get(position).get("weixin")==null){
			holder.my_qanda_answer_wxh.setVisibility(View.GONE);
			holder.my_qanda_answer_wxh.setText("");
		}else{
			holder.my_qanda_answer_wxh.setVisibility(View.VISIBLE);
			holder.my_qanda_answer_wxh.setText(data.get(position).get("weixin"));
		}

		return convertView;
	}

}
