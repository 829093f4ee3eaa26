/*
 * Binds a list of investment project records, each a map of strings, to list rows. Each row shows
 * a poster, name, brief, target amount, raised percentage with a progress bar, a stage label and
 * up to three highlight lines. getView reuses inflated rows through a ViewHolder kept in the row's
 * tag and loads the poster through AQuery from the map's URL. On every bind the "highlights" field
 * is parsed as a JSON array of objects, and its length decides how many highlight lines are
 * visible.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MyInvestmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows in display order. Each map is read for "poster", "x_name", "brief", "button_word",
     * "money", "percent", "recruit_stage" and "highlights". A null list makes getCount return 0.
     */
    private ArrayList<HashMap<String, String>> data;
	private AQuery aq;

    public MyInvestmentAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.data = data;
        this.context = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row gets its views
		// back from the tag.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView= inflater.inflate(R.layout.item_my_investment, null);
			
			holder.my_investment_poster = (ImageView) convertView.findViewById(R.id.my_investment_poster);
			holder.my_investment_name = (TextView) convertView.findViewById(R.id.my_investment_name);
			holder.my_investment_introduce = (TextView) convertView.findViewById(R.id.my_investment_introduce);
			holder.my_investment_strengths1 = (TextView) convertView.findViewById(R.id.my_investment_strengths1);
			holder.my_investment_strengths2 = (TextView) convertView.findViewById(R.id.my_investment_strengths2);
			holder.my_investment_strengths3 = (TextView) convertView.findViewById(R.id.my_investment_strengths3);
			holder.my_investment_prospectus = (TextView) convertView.findViewById(R.id.my_investment_prospectus);
			holder.my_investment_financing = (TextView) convertView.findViewById(R.id.my_investment_financing);
			holder.my_investment_status = (TextView) convertView.findViewById(R.id.my_investment_status);
			holder.progressbar_updown = (ProgressBar) convertView.findViewById(R.id.progressbar_updown);
			holder.my_investment_progress_rl = (RelativeLayout) convertView.findViewById(R.id.my_investment_progress_rl);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		aq.id(holder.my_investment_poster).image(data.get(position).get("poster"));
		holder.my_investment_name.setText(data.get(position).get("x_name"));
		holder.my_investment_introduce.setText(data.get(position).get("brief"));
		holder.my_investment_status.setText(data.get(position).get("button_word"));
		// For example, money "500" and percent "35" give 拟融资500万元 and 已募资35%.
		holder.my_investment_financing.setText("拟融资"+data.get(position).get("money")+"万元");
		holder.my_investment_prospectus.setText("已募资"+data.get(position).get("percent")+"%");
		// An empty money value hides the whole progress block; any other value shows it.
		if(!data.get(position).get("money").equals(""))
		{
			holder.my_investment_progress_rl.setVisibility(View.VISIBLE);
		}else{
			holder.my_investment_progress_rl.setVisibility(View.GONE);
		}
		// The bar is set only when percent is non-empty. Percent "35" sets progress 35; an empty
		// percent leaves the bar at whatever value it had.
		if(!data.get(position).get("percent").equals(""))
		{
			holder.progressbar_updown.setProgress(Integer.valueOf(data.get(position).get("percent")));
		}
		
		// Stage "1" gets label 1 and the text 已申请领投. Any other value gets label 2 and 已成功跟投.
		// Either branch replaces the button_word text set above.
		if(data.get(position).get("recruit_stage").equals("1")){
			holder.my_investment_status.setBackgroundResource(R.drawable.ic_label_1);
			holder.my_investment_status.setText("已申请领投");
		}else{
			holder.my_investment_status.setBackgroundResource(R.drawable.ic_label_2);
			holder.my_investment_status.setText("已成功跟投");
		}
		try {
			// Each element is an object whose "highlights" string fills one line. optString gives
			// an empty string when that key is absent.
			JSONArray array = new JSONArray(data.get(position).get("highlights"));
			// Up to three highlights show; more than three show the first three.
			if(array.length() == 1)
			{
				holder.my_investment_strengths1.setVisibility(View.VISIBLE);
	    		holder.my_investment_strengths2.setVisibility(View.GONE);
	    		holder.my_investment_strengths3.setVisibility(View.GONE);
	    		holder.my_investment_strengths1.setText("项目亮点1："+array.optJSONObject(0).optString("highlights"));
			}else if(array.length() == 2){
				holder.my_investment_strengths1.setVisibility(View.VISIBLE);
	    		holder.my_investment_strengths2.setVisibility(View.VISIBLE);
	    		holder.my_investment_strengths3.setVisibility(View.GONE);
	    		holder.my_investment_strengths1.setText("项目亮点1："+array.optJSONObject(0).optString("highlights"));
				holder.my_investment_strengths2.setText("项目亮点2："+array.optJSONObject(1).optString("highlights"));
			}else if(array.length() >= 3){
				holder.my_investment_strengths1.setVisibility(View.VISIBLE);
	    		holder.my_investment_strengths2.setVisibility(View.VISIBLE);
	    		holder.my_investment_strengths3.setVisibility(View.VISIBLE);
	    		holder.my_investment_strengths1.setText("项目亮点1："+array.optJSONObject(0).optString("highlights"));
				holder.my_investment_strengths2.setText("项目亮点2："+array.optJSONObject(1).optString("highlights"));
				holder.my_investment_strengths3.setText("项目亮点3："+array.optJSONObject(2).optString("highlights"));
			}else{
				holder.my_investment_strengths1.setVisibility(View.GONE);
	    		holder.my_investment_strengths2.setVisibility(View.GONE);
	    		holder.my_investment_strengths3.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holds one row's child views so findViewById runs once per inflated row rather than on each
	 * bind.
	 */
	class ViewHolder
	{
		ImageView my_investment_poster;
		TextView my_investment_name,my_investment_introduce,my_investment_strengths1,my_investment_strengths2,my_investment_strengths3,
		my_investment_prospectus,my_investment_financing,my_investment_status;
		ProgressBar progressbar_updown;
		RelativeLayout my_investment_progress_rl;
	}
}
