/*
 * Drives three WheelViews from one JSON tree. The province wheel lists the top-level "data"
 * entries, the city wheel lists the chosen province's "city" array, and the area wheel lists the
 * chosen city's "area" array. Turning a wheel rebuilds the adapters of the wheels below it, so the
 * lower lists always follow the current selections. Missing arrays or entries read as empty JSON
 * objects, so an empty level shows an empty wheel and reports empty strings instead of failing.
 */
package com.lorlania.moneypulse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.wheel.WheelView;
import com.lorlania.moneypulse.wheel.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom province/city/area picker over the Domain/getcate?t=2 response
 * ({"data": [{id, name, city: [{id, name, area: [{id, name}]}]}]}); confirm reports the chosen names
 * and the city and area ids ("" where a level is empty).
 */
public class SelectCityDialog extends Dialog {

	public interface OnChangedCallback {
		void onValueChane(String pro, String city, String area, String cityid, String areaid);
	}

	private JSONArray provinces;
	private WheelView province, city, area;

	public SelectCityDialog(Context context, JSONObject cityTree, final OnChangedCallback cb) {
		super(context, R.style.ActionSheetDialogStyle);
		setContentView(R.layout.dialog_select_city);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		provinces = cityTree.optJSONArray("data");
		province = (WheelView) findViewById(R.id.select_city_province);
		city = (WheelView) findViewById(R.id.select_city_city);
		area = (WheelView) findViewById(R.id.select_city_area);
		province.setViewAdapter(adapter(provinces));
		// A province change refreshes the cities, which in turn refreshes the areas. A city change
		// refreshes only the areas.
		province.addChangingListener((wheel, oldValue, newValue) -> showCities());
		city.addChangingListener((wheel, oldValue, newValue) -> showAreas());
		// Fills the city and area wheels for the initial province before the dialog is first
		// shown.
		showCities();
		findViewById(R.id.select_city_cancel).setOnClickListener(v -> dismiss());
		findViewById(R.id.select_city_ok).setOnClickListener(v -> {
			JSONObject c = item(cities(), city.getCurrentItem());
			JSONObject a = item(areas(), area.getCurrentItem());
			cb.onValueChane(item(provinces, province.getCurrentItem()).optString("name"), c.optString("name"),
					a.optString("name"), c.optString("id"), a.optString("id"));
			dismiss();
		});
	}

	private void showCities() {
		city.setViewAdapter(adapter(cities()));
		showAreas();
	}

	private void showAreas() {
		area.setViewAdapter(adapter(areas()));
	}

	private JSONArray cities() {
		return item(provinces, province.getCurrentItem()).optJSONArray("city");
	}

	private JSONArray areas() {
		return item(cities(), city.getCurrentItem()).optJSONArray("area");
	}

	/**
	 * Turns a null array, an out-of-range index or a non-object entry into an empty object, so the
	 * later optString calls return "" instead of throwing.
	 */
	private static JSONObject item(JSONArray array, int index) {
		JSONObject o = array == null ? null : array.optJSONObject(index);
		return o == null ? new JSONObject() : o;
	}

	private ArrayWheelAdapter adapter(JSONArray array) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			names.add(item(array, i).optString("name"));
		}
		return new ArrayWheelAdapter(getContext(), names);
	}
}
