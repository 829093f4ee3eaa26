/*
 * Binds settlement records, each a string map, to list rows that show amount, type and time, and
 * colours the amount by the record's "state". getView reuses rows through ViewHolder tags and
 * reads the caller's list directly.
 */
package com.lorlania.moneypulse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.moneypulse.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Settlementadapter extends BaseAdapter {

	private ArrayList<HashMap<String,String>> data;
	private Context context;
	private AQuery aq;
public Settlementadapter(Context context,ArrayList<HashMap<String,String>> data){
	this.data=data;	
	this.context=context;
	aq = new AQuery(context);
}
	
	public int getCount() {
		// A null list counts as empty.
		return data==null?0:data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		  ViewHolder holder;
		  // Fetched on every call but used only when a new row must be inflated.
		  LayoutInflater inflater = LayoutInflater.from(context);
		  if (convertView == null) {
		   holder = new ViewHolder();
		   convertView = inflater.inflate(R.layout.item_settlement, null);
		   holder.settlement_money = (TextView) convertView .findViewById(R.id.settlement_money); 
		   holder.settlement_type = (TextView) convertView .findViewById(R.id.settlement_type); 
		   holder.settlement_time= (TextView)convertView .findViewById(R.id.settlement_time); 		
		   convertView.setTag(holder);
		  } else {
			  holder = (ViewHolder) convertView.getTag();
		  }
		  // Appends the currency unit, so price "25" shows "25元"; a missing price shows "null元".
		  holder.settlement_money.setText(data.get(position).get("price")+"元");	
		  holder.settlement_type.setText(data.get(position).get("type"));
		  holder.settlement_time.setText(data.get(position).get("time"));
		  // State "1" colours the amount green and any other value colours it red; every record
		  // must carry a "state" key, or equals is called on null.
		  if(data.get(position).get("state").equals("1")){ 
			  holder. settlement_money.setTextColor(context.getResources().getColor(R.color.green_4DC322));
			  
		  }else{
			  holder. settlement_money.setTextColor(context.getResources().getColor(R.color.red_FD563A));
		  }
		 
		  return convertView;


}
	/**
	 * Holds one row's three TextViews, stored in the row's tag.
	 */
	class ViewHolder {

		TextView settlement_money;
		TextView settlement_type;
		TextView settlement_time;

	}
}
