/*
 * Lists answers as item_answer_homepage rows. A "type" of "1" marks a text answer, and any other
 * value a voice answer. An empty "answer" marks an answer not yet paid for; for paid answers the
 * icon and button label depend on "isplay" and "listtype". Tapping the result area calls
 * Callback.result with code "1", "2" or "3" and the row index. For voice answers the row's icon
 * and label are changed in place before that call, and the next bind resets them from the map.
 */
package com.lorlania.moneypulse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AnswerHomepageAdapter extends BaseAdapter
{
	/**
	 * Never changed, so the check in the click handler always passes.
	 */
	private String isplay = "";
	private ArrayList<HashMap<String, String>> data;
	private Context context;
	/**
	 * Public and set in the constructor. It receives every tap on a row's result area.
	 */
	public Callback callback;
	private AQuery aq;

	public AnswerHomepageAdapter(Context ctx, ArrayList<HashMap<String, String>> data, Callback callback)
	{
		this.data = data;
		this.context = ctx;
		this.callback = callback;
		aq = new AQuery(context);
	}

	@Override
	public int getCount()
	{

		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Declared final so the click listener can change this row's icon and label directly.
		final ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_answer_homepage, null);
			holder.answer_homepage_type = (ImageView) convertView.findViewById(R.id.answer_homepage_type);
			holder.answer_homepage_content = (TextView) convertView.findViewById(R.id.answer_homepage_content);
			holder.answer_homepage_num = (TextView) convertView.findViewById(R.id.answer_homepage_num);
			holder.answer_homepage_attribute = (TextView) convertView.findViewById(R.id.answer_homepage_attribute);
			holder.answer_homepage_pay = (TextView) convertView.findViewById(R.id.answer_homepage_pay);
			holder.answer_homepage_result = (LinearLayout) convertView.findViewById(R.id.answer_homepage_result);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// 判断文字和语音
		if (data.get(position).get("type").equals("1"))
		{
			// Text answers get the text icon and "viewed" wording; every other type gets the play
			// icon and "listened" wording, both using the same price, "hear" and "laud" values.
			holder.answer_homepage_type.setBackgroundResource(R.drawable.ic_text);
			holder.answer_homepage_attribute.setText("价值" + data.get(position).get("price") + "元,    " + data.get(position).get("hear") + "人看过,    " + data.get(position).get("laud") + "人觉得值");
		} else
		{
			holder.answer_homepage_type.setBackgroundResource(R.drawable.ic_play);
			holder.answer_homepage_attribute.setText("价值" + data.get(position).get("price") + "元,    " + data.get(position).get("hear") + "人听过,    " + data.get(position).get("laud") + "人觉得值");
		}

		// 判断是否支付或正在播放
		if (data.get(position).get("answer").equals(""))
		{
			// For unpaid rows the button label depends only on whether the answer is text or
			// voice.
			if (!data.get(position).get("type").equals("1"))
			{
				holder.answer_homepage_pay.setText("1 元偷听");
			} else
			{
				holder.answer_homepage_pay.setText("1 元偷看");
			}
		} else
		{
			if (!data.get(position).get("type").equals("1"))
			{
				// For a paid voice answer, an "isplay" of "1" shows the play icon. Any other value
				// shows the stop icon and the now-playing label. A missing "isplay" key throws
				// NullPointerException.
				if (data.get(position).get("isplay").equals("1"))
				{
					// 判断是购买的语音还是免费听
					if ("1".equals(data.get(position).get("listtype")))
					{
						holder.answer_homepage_type.setBackgroundResource(R.drawable.ic_play);
						holder.answer_homepage_pay.setText("限时免费听");
					} else
					{
						holder.answer_homepage_type.setBackgroundResource(R.drawable.ic_play);
						holder.answer_homepage_pay.setText("点击播放");
					}
				} else
				{
					holder.answer_homepage_type.setBackgroundResource(R.drawable.ic_stop);
					holder.answer_homepage_pay.setText("正在播放");
				}
			} else
			{
				// 判断是购买的文字还是免费看
				if ("1".equals(data.get(position).get("listtype")))
				{
					holder.answer_homepage_pay.setText("限时免费看");
				} else
				{
					holder.answer_homepage_pay.setText("点击查看");
				}
			}
		}

		// Clicks are routed as follows: a text answer with content sends "1", a "type" of "2" with
		// content sends "2", and an empty answer sends "3". Traced example: type "2" with answer
		// "a" fails the first test, passes the second, switches the icon to stop, then calls
		// result("2", position). A paid row whose type is neither "1" nor "2" sends nothing.
		holder.answer_homepage_result.setOnClickListener(new View.OnClickListener()
		{

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v)
			{
				if (data.get(position).get("type").equals("1") && !data.get(position).get("answer").equals(""))
				{
					callback.result("1", position);

				} else
				{

					if (data.get(position).get("type").equals("2") && !data.get(position).get("answer").equals(""))
					{
						if (!isplay.equals("1"))
						{
							// The stop icon and now-playing label are shown at once, before the
							// owner starts playback.
							holder.answer_homepage_type.setBackgroundResource(R.drawable.ic_stop);
							holder.answer_homepage_pay.setText("正在播放");
						}
						callback.result("2", position);

					} else
					{

						if (data.get(position).get("answer").equals(""))
						{
							callback.result("3", position);
						}

					}
				}
			}
		});
		// The question text and length are set on every path, whatever the type or payment state.
		holder.answer_homepage_content.setText(data.get(position).get("problem"));
		holder.answer_homepage_num.setText(data.get(position).get("length"));
		return convertView;
	}

	class ViewHolder
	{
		TextView answer_homepage_attribute, answer_homepage_num, answer_homepage_content, answer_homepage_pay;
		ImageView answer_homepage_type;
		LinearLayout answer_homepage_result;

	}

	/**
	 * 进行回调
	 */
	public interface Callback
	{

		// 1 查看文字回答 2 播放语音回答 3 未支付的回答
		void result(String type, int position);
	}

}
