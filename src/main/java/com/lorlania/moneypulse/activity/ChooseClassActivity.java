/*
 * Lets the user pick a category. initUI reads the title, "z_type" and "idList" extras, binds an
 * adapter over classifyList and calls getClassify, which fills the list from the server. Each row
 * map has "id", "catename", "msg" (shown detail) and "xs" ("1" marks the chosen row). A click
 * either returns the category at once (no "idList") or opens FieldLeveLTwoActivity with request
 * code 8; its result re-marks the rows and sets this screen's own result.
 */
package com.lorlania.moneypulse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.mine.FieldLeveLTwoActivity;
import com.lorlania.moneypulse.adapter.ChooseClassAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseClassActivity extends BaseActivityWithSwipe
{
	private ListView choose_list;
	/**
	 * Shared with the adapter by reference; rows are appended here and notifyDataSetChanged
	 * refreshes the view.
	 */
	private ArrayList<HashMap<String, String>> classifyList = new ArrayList<HashMap<String,String>>();
	private ChooseClassAdapter chooseClassAdapter;
	/**
	 * Replaced by the value FieldLeveLTwoActivity returns, so a later click passes the updated
	 * list on.
	 */
	private Serializable idS;
	private String z_type;
	
	@Override
	public void updateUI(Message msg)
	{

	}

	@Override
	public void initUI()
	{
		// String concatenation turns a missing title extra into the text "null".
		setTitleWhite(""+getIntent().getStringExtra("title"));
		
		choose_list=(ListView)viewId(R.id.choose_list);
		z_type = getIntent().getStringExtra("z_type");
		idS = getIntent().getSerializableExtra("idList");
		chooseClassAdapter = new ChooseClassAdapter(this, classifyList, new ChooseClassAdapter.Callback()
		{
			@Override
			public void ChooseClick(String cate_id, String cate_name)
			{
				// Without "idList" (registration: no account yet to save fields to) the category alone is the choice.
				if (idS == null) {
					setResult(RESULT_OK, new Intent().putExtra("classify", cate_name).putExtra("id", cate_id));
					finish();
					return;
				}
				Intent intent = new Intent(ChooseClassActivity.this,FieldLeveLTwoActivity.class);
				intent.putExtra("title", cate_name);
				intent.putExtra("id", cate_id);
				intent.putExtra("z_type", z_type);
				intent.putExtra("idList", idS);
				startActivityForResult(intent,8);
			}
		});
		choose_list.setAdapter(chooseClassAdapter);

		// Runs after the adapter is set so the callback's notifyDataSetChanged has a bound list to
		// refresh.
		getClassify();
	}
	

	@Override
	public void regUIEvent()
	{

	}

	@Override
	public int getLayout()
	{
		return R.layout.activity_choose_class;
	}

	private void getClassify()
	{
		HashMap<String, String> p=new HashMap<String, String>();
		aq.ajax(Application.URL_LOCAL+"Domain/getcate?t=1", p, JSONObject.class, new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject response,AjaxStatus status)
			{
				Log.e("response", ""+response);
				// A null response means the request failed or gave no JSON; the list stays as it
				// was.
				if (response == null)
				{
					toastShort("网络加载慢，请稍候重试。");
					return;
				}
				// Only code "1" with a non-empty "data" array adds rows; any other reply is
				// ignored silently.
				if ("1".equals(response.optString("code")))
				{
					if(response.optJSONArray("data")!=null&&response.optJSONArray("data").length()>0)
					{
						JSONArray array = response.optJSONArray("data");
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject obj = array.optJSONObject(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							String id1 = obj.optString("id");
							hashMap.put("id",id1);
							hashMap.put("catename", obj.optString("cate_name"));
							// Pre-marks the row whose id equals the "cate_id" extra; e.g.
							// z_type_name "A" and share_tab_name "B" give msg "A|B", while an
							// empty share_tab_name gives just "A".
							if(id1.equals(getIntent().getStringExtra("cate_id")))
							{
								String share_tab_name = getIntent().getStringExtra("share_tab_name");
								if("".equals(share_tab_name)){
									hashMap.put("msg", getIntent().getStringExtra("z_type_name"));
								}else{
									hashMap.put("msg", getIntent().getStringExtra("z_type_name")+"|"+share_tab_name);
								}
								hashMap.put("xs", "1");
							}else
							{
								hashMap.put("msg", "");
								hashMap.put("xs", "0");
							}
							classifyList.add(hashMap);
						}
						// Rows are appended without clearing, so calling getClassify twice would
						// list each category twice.
						if(classifyList.size()>0){
							chooseClassAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code used in ChooseClick; data is read without a null check, so
		// RESULT_OK must come with extras.
		if(requestCode == 8 && resultCode == RESULT_OK){
			Bundle b = data.getExtras();
			String z_type_name = b.getString("z_type_name");
			String share_tabname = b.getString("share_tabname");
			String cate_type = b.getString("cate_type");
			idS = b.getSerializable("idList");
			z_type = b.getString("z_type");
			for (int i = 0; i < classifyList.size(); i++)
			{
				HashMap<String, String> hashMap = classifyList.get(i);
				// cate_type must be non-null here, or equals throws; exactly the matching row is
				// marked and all others are cleared.
				if(cate_type.equals(hashMap.get("id"))){
					hashMap.put("xs", "1");
					if(share_tabname != null && !"".equals(share_tabname)){
						hashMap.put("msg", z_type_name+"|"+share_tabname);
					}else{
						hashMap.put("msg", z_type_name);
					}
					// Leaving the chooser hands this choice to the caller (request 250: "classify", "id").
					setResult(RESULT_OK, new Intent().putExtra("classify", hashMap.get("catename")).putExtra("id", cate_type));
				}else{
					hashMap.put("xs", "0");
					hashMap.put("msg","");
				}
			}
			// One refresh after the loop updates every changed row at once.
			chooseClassAdapter.notifyDataSetChanged();
		}
	}
}
