/*
 * Edits a category's two selections on the server and returns the saved values. GetCate fills two
 * grids from Domain/getcate. The first grid allows one choice and preselects the "z_type" extra.
 * The second allows up to three choices and preselects the ids from the "idList" extra. Each map's
 * "state" value of "1" or "0" is what both adapters show and what the save handler reads. Save
 * sends the chosen ids to User/edit_cate_type and, on success, returns the server's echoed names
 * and ids with RESULT_OK.
 */
package com.lorlania.moneypulse.activity.mine;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.adapter.ItemFieldAdapter;
import com.lorlania.moneypulse.adapter.ItemFieldAdapter.CallPositon;
import com.lorlania.moneypulse.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldLeveLTwoActivity extends BaseActivityWithSwipe {
	private LinearLayout ll_field_field,ll_field_leve;
	private Button btn_right;
	private MyGridView gv_field_field, gv_field_leve;
	private ItemFieldAdapter itemFieldAdapter, itemFieldAdaptertwo;
	private ArrayList<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> listtwo;
	private TextView tv_ly;
	private String z_type;
    private ArrayList<String> idList;

	@Override
	public void updateUI(Message msg) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initUI() {
		setTitleWhite(getIntent().getStringExtra("title"));
		list = new ArrayList<HashMap<String, String>>();
		listtwo = new ArrayList<HashMap<String, String>>();
		z_type = getIntent().getStringExtra("z_type");
		ll_field_field = (LinearLayout) viewId(R.id.ll_field_field);
		ll_field_leve = (LinearLayout) viewId(R.id.ll_field_leve);
		gv_field_field = (MyGridView) viewId(R.id.gv_field_field);
		tv_ly = (TextView) viewId(R.id.tv_ly);
		btn_right = (Button) viewId(R.id.btn_right);
		btn_right.setText("保存");
		btn_right.setVisibility(View.VISIBLE);
		gv_field_leve = (MyGridView) viewId(R.id.gv_field_leve);
		// The "idList" extra must be present: the loop below dereferences it.
		idList = (ArrayList<String>) getIntent().getSerializableExtra("idList");
		// Joins the ids into connectId, e.g. ["3","7"] becomes ",3,7" and then "3,7"; an empty
		// list gives "".
		StringBuffer idSb = new StringBuffer();
		for (String string : idList) {
			idSb.append(",").append(string);
		}
		if (idSb.length()>1) {
			connectId = idSb.substring(1);
		}else{
			connectId="";
		}
		
		itemFieldAdapter = new ItemFieldAdapter(FieldLeveLTwoActivity.this,
				list, new CallPositon() {
					@Override
					public void CallPostion(int position) {
						// Single choice: tapping the chosen item clears it, and tapping any other
						// item selects it and clears the rest.
						for (int i = 0; i < list.size(); i++) {
							if (i == position) {
								list.get(position).put(
										"state",
										"1".equals(list.get(position).get(
												"state")) ? "0" : "1");
							} else {
								list.get(i).put("state", "0");
							}
						}
						itemFieldAdapter.notifyDataSetChanged();
					}
				});
		gv_field_field.setAdapter(itemFieldAdapter);
		itemFieldAdaptertwo = new ItemFieldAdapter(FieldLeveLTwoActivity.this,
				listtwo, new CallPositon() {
					@Override
					public void CallPostion(int position) {
						// checkedFieldCount counts selections made by tapping here; a new one is refused
						// once it reaches 3.
						if ("1".equals(listtwo.get(position).get("state"))) {
							listtwo.get(position).put("state", "0");
							checkedFieldCount--;
						} else {
							if (checkedFieldCount < 3) {
								listtwo.get(position).put("state", "1");
								checkedFieldCount++;
							} else {
								toastShort("最多只能选择3个");
							}
						}
						itemFieldAdaptertwo.notifyDataSetChanged();
					}
				});
		gv_field_leve.setAdapter(itemFieldAdaptertwo);
		GetCate();
	}

	@Override
	public void regUIEvent() {
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				StringBuffer idSb = new StringBuffer();
				String typeId = null;
				// At most one item is selected, so typeId ends as that item's id, or null when
				// none is.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).get("state").equals("1")) {
						typeId = (list.get(i).get("id"));
					}
				}
				for (int i = 0; i < listtwo.size(); i++) {
					if (listtwo.get(i).get("state").equals("1")) {
						idSb.append(",").append(listtwo.get(i).get("id"));
					}
				}
				// When either grid came back empty, the save goes through without checks and sends
				// "" for the fields.
				if (listtwo.size() == 0 || list.size() == 0) {
					EditCateType(typeId, "");
				} else {
					if (typeId == null||"".equals(typeId)) {
						toastShort("请选择类别");
					} else {
						// idSb holds ",id" for each checked field, e.g. ",4,9"; substring(1) drops
						// the leading comma and sends "4,9".
						if (idSb.length() < 1 && listtwo.size() != 0) {
							toastShort("请选择投资领域");
						} else {
							EditCateType(typeId, idSb.substring(1));
						}
					}
				}
			}
		});
	}

	/**
	 * Built in initUI and read later by the GetCate callback to preselect fields.
	 */
	private String connectId;
	@Override
	public int getLayout() {
		return R.layout.activity_field_leve_two;
	}
	int checkedFieldCount=0;
	private void GetCate() {
		showProgressDialog("正在加载", true);
		HashMap<String, String> params = new HashMap<String, String>();
		// The category id comes from the "id" extra; EditCateType sends the same extra as c_type.
		params.put("id", getIntent().getStringExtra("id"));
		aq.ajax(Application.URL_LOCAL + "Domain/getcate?t=1", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {
						Log.e("response", response + "");
						dimissProgressDialog();
						// A null response means the request failed, so the grids are left empty.
						if (response == null) {
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						if (response.optString("code").equals("1")) {
							if (result != null && result.length() > 0) {
								JSONArray array = response.optJSONArray("data");
								// Every data element may carry a "field" array; their entries are
								// appended to list in order, and an entry starts selected when its
								// id equals the z_type extra.
								for (int i = 0; i < array.length(); i++) {
									JSONArray jsonArray = array.optJSONObject(i)
											.optJSONArray("field");
									if (jsonArray != null) {
										ll_field_field.setVisibility(View.VISIBLE);
										for (int j = 0; j < jsonArray.length(); j++) {
											HashMap<String, String> dataMapone = new HashMap<String, String>();
											JSONObject jsonObject = jsonArray.optJSONObject(j);
											String id=jsonObject.optString("id");
											dataMapone.put("cate_name",jsonObject.optString("cate_name"));
											dataMapone.put("id",id);
											if(id.equals(z_type)){
												dataMapone.put("state",  "1");
											}else{
												dataMapone.put("state",  "0");
											}
											list.add(dataMapone);
										}
									}
								}
								itemFieldAdapter.notifyDataSetChanged();
								// A second pass over the same array collects each element's
								// "skilful" entries; their section is shown once any are added.
								for (int i = 0; i < array.length(); i++) {
									JSONArray jsonArray = array.optJSONObject(i).optJSONArray("skilful");
									if (jsonArray != null) {
										for (int j = 0; j < jsonArray.length(); j++) {
											HashMap<String, String> dataMapTwo = new HashMap<String, String>();
											JSONObject jsonObject = jsonArray.optJSONObject(j);
											String id=jsonObject.optString("id");
											dataMapTwo.put("cate_name",jsonObject.optString("cate_name"));
											dataMapTwo.put("id", id);
											// Preselect a field when its id is one of the
											// comma-joined connectId.
											if((","+connectId+",").contains(","+id+",")){
												dataMapTwo.put("state",  "1");
											}else{
											    dataMapTwo.put("state",  "0");
											}
											listtwo.add(dataMapTwo);
										}
										if(listtwo.size()>0){
											ll_field_leve.setVisibility(View.VISIBLE);
										}
									}
								}
								itemFieldAdaptertwo.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * Posts the category (c_type), the chosen type (z_type), the comma-joined field ids
	 * (share_tab) and the stored token.
	 */
	private void EditCateType(String typeId, String fieldId) {
		showProgressDialog("正在加载", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c_type", getIntent().getStringExtra("id"));
		params.put("z_type",typeId);
		params.put("share_tab", fieldId);
		params.put("token",Application.pre.getStringValue("token"));
		aq.ajax(Application.URL_LOCAL + "User/edit_cate_type", params,
			JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject response, AjaxStatus status) {
						// The dialog is dismissed on both the failure path and the success path
						// before anything else is shown.
						if (response == null) {
							dimissProgressDialog();
							toastShort("网络加载慢，请稍候重试。");
							return;
						}
						Application.LogInfo("返回数据", response.toString());
						dimissProgressDialog();
						// On code "1", returns the server's values rather than the local
						// selection; note that "z_typename" is returned under the key
						// "z_type_name".
						if (response.optString("code").equals("1")) {
							JSONObject jsonObject = response.optJSONObject("data");
							JSONArray jsonArray = jsonObject.optJSONArray("share_tab");
							ArrayList<String> idList = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								idList.add(jsonArray.optString(i));
							}
							Intent intent = new Intent();
							intent.putExtra("share_tabname", jsonObject.optString("share_tabname"));
							intent.putExtra("z_type_name", jsonObject.optString("z_typename"));
							intent.putExtra("cate_type", jsonObject.optString("cate_type"));
							intent.putExtra("z_type", jsonObject.optString("z_type"));
							intent.putExtra("idList", idList);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							// Any other code shows the server's msg and keeps the screen open, so
							// the user can retry.
							toastShort(response.optString("msg"));
						}
					}
				});
	}
}
