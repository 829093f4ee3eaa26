/*
 * Binds a list of question records, each a map of strings, to list rows that show both parties'
 * avatars and names, the question, time, label, voice length and a price, listen and like line.
 * getView reuses each inflated row through a ViewHolder stored as the row's tag, and loads the
 * avatars through AQuery from the URLs in the map. Tapping a row's result area reports a type code
 * and the row position to the Callback passed to the constructor. For voice answers the tap also
 * swaps a play or stop icon, using one flag that belongs to the adapter.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAudioVisuaAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows in display order. getView and the click listener read keys such as "type", "answer",
     * "length", "price", "hear" and "laud" from each map. A null list makes getCount return 0.
     */
    private ArrayList<HashMap<String, String>> data;
	private AQuery aq;

    /**
     * The callback is stored here and is only called later from row click listeners, so it must be
     * set before the user taps a row.
     */
    public MyAudioVisuaAdapter(Context context, ArrayList<HashMap<String, String>> data, Callback callback) {
        this.data = data;
        this.context = context;
        this.callback = callback;
		aq = new AQuery(context);
    }

	@Override
	public int getCount()
	{
		return data == null ? 0:data.size();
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
	/**
	 * One play flag for the whole adapter rather than one per row, so a click on any voice row
	 * flips the same value that a click on another voice row left behind.
	 */
	private boolean isplay;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled convertView already
		// carries its ViewHolder as its tag.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView= inflater.inflate(R.layout.item_my_audio_visua, null);
			
			holder.audio_visua_type = (ImageView) convertView.findViewById(R.id.audio_visua_type);
			holder.audio_visua_audio = (ImageView) convertView.findViewById(R.id.audio_visua_audio);
			holder.audio_visua_avatar = (CircleImageView)convertView.findViewById(R.id.audio_visua_avatar);
			holder.audio_visua_avatar2 = (CircleImageView)convertView.findViewById(R.id.audio_visua_avatar2);
			holder.audio_visua_name = (TextView) convertView.findViewById(R.id.audio_visua_name);
			holder.audio_visua_name2 = (TextView) convertView.findViewById(R.id.audio_visua_name2);
			holder.audio_visua_time = (TextView) convertView.findViewById(R.id.audio_visua_time);
			holder.audio_visua_status = (TextView) convertView.findViewById(R.id.audio_visua_status);
			holder.audio_visua_content = (TextView) convertView.findViewById(R.id.audio_visua_content);
			holder.audio_visua_num = (TextView) convertView.findViewById(R.id.audio_visua_num);
			holder.audio_visua_attribute = (TextView) convertView.findViewById(R.id.audio_visua_attribute);
			holder.audio_visua_result = (LinearLayout) convertView.findViewById(R.id.audio_visua_result);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, because a recycled row still shows the values of the
		// item it held before.
		aq.id(holder.audio_visua_avatar).image(data.get(position).get("avater"));
		aq.id(holder.audio_visua_avatar2).image(data.get(position).get("hd_avater"));
		// Only "1" gets the text icon with the audio indicator hidden; any other type gets the
		// play icon and shows the indicator.
		if(data.get(position).get("type").equals("1"))
		{//文本或者语音  2是语音
			holder.audio_visua_type.setBackgroundResource(R.drawable.ic_text);
			holder.audio_visua_audio.setVisibility(View.GONE);
		}else{
			holder.audio_visua_type.setBackgroundResource(R.drawable.ic_play);
			holder.audio_visua_audio.setVisibility(View.VISIBLE);
		}
		holder.audio_visua_name.setText(data.get(position).get("u_name") + " 提的问题");
		holder.audio_visua_name2.setText(data.get(position).get("hd_u_name"));//回答我的问题
		holder.audio_visua_content.setText(data.get(position).get("problem"));//问题
		holder.audio_visua_time.setText(data.get(position).get("time"));
		holder.audio_visua_status.setText(data.get(position).get("label"));
		holder.audio_visua_num.setText(data.get(position).get("length"));//语音时间
		// With price "9.9", hear "12" and laud "3", this reads 价值9.9元,    12听过,    3人觉得值.
		holder.audio_visua_attribute.setText("价值"+data.get(position).get("price")+"元,    "+data.get(position).get("hear")+"听过,    "+data.get(position).get("laud")+"人觉得值");
		// The holder is copied into a final variable so the anonymous listener can reach this
		// row's views.
		final ViewHolder finalHolder = holder;
		// A new listener is attached on every bind, so it captures the current position and
		// replaces the listener left from the row's previous item.
		holder.audio_visua_result.setOnClickListener(new View.OnClickListener() {
			
			// "1": answered text, "2": answered voice (toggles play state), "3": not answered yet
			@Override
			public void onClick(View v) {
				if((data.get(position).get("type").equals("1"))&&(!data.get(position).get("answer").equals("")))
				{
					callback.result("1",position);
				}else if((data.get(position).get("type").equals("2"))&&(!data.get(position).get("answer").equals(""))){
					// This only switches the icon, and on stop it restores the length text. The
					// callback receives "2" for both the start click and the stop click.
					if(!isplay)
					{
						finalHolder.audio_visua_type.setBackgroundResource(R.drawable.ic_stop);
						isplay = true;
					}else{
						finalHolder.audio_visua_type.setBackgroundResource(R.drawable.ic_play);
						finalHolder.audio_visua_num.setText(data.get(position).get("length"));
						isplay = false;
					}
					callback.result("2",position);
				}else if(data.get(position).get("answer").equals("")){
					callback.result("3",position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Holds one row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder
	{
		ImageView audio_visua_type,audio_visua_audio;
		CircleImageView audio_visua_avatar,audio_visua_avatar2;
		TextView audio_visua_name,audio_visua_name2,audio_visua_time,audio_visua_status,audio_visua_content,audio_visua_num,audio_visua_attribute;
		LinearLayout audio_visua_result;
	}
	public Callback callback;
	/**
	 * The host implements this to act on a tapped row. The type argument is the code chosen in the
	 * row's click listener.
	 */
	public interface Callback
	{
		public void result(String type,int position);
	}
}
