// Stand-in for the photosel library's SelectPhotoActivity: a plain list of the device's images to pick from.
package com.shz.photosel.multiimagechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Extras in: int "maxSel", ArrayList&lt;String&gt; "dataList" (paths shown as chosen; "camera_default" is ignored).
 * Result: RESULT_OK with Serializable "dataList", the ArrayList&lt;String&gt; of chosen paths.
 */
public class SelectPhotoActivity extends Activity {
	private final ArrayList<String> paths = new ArrayList<String>();
	private ListView list;
	private int maxSel;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxSel = getIntent().getIntExtra("maxSel", 1);
		scan(Environment.getExternalStorageDirectory());
		ArrayList<String> chosen = (ArrayList<String>) getIntent().getSerializableExtra("dataList");
		if (chosen == null) {
			chosen = new ArrayList<String>();
		}
		chosen.remove("camera_default");
		for (String p : chosen) {
			if (!paths.contains(p)) {
				paths.add(0, p);
			}
		}
		list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
		for (String p : chosen) {
			list.setItemChecked(paths.indexOf(p), true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list.getCheckedItemCount() > maxSel) {
					list.setItemChecked(position, false);
					Toast.makeText(SelectPhotoActivity.this, "最多选择" + maxSel + "张", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button confirm = new Button(this);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> result = new ArrayList<String>();
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked.get(i)) {
						result.add(paths.get(i));
					}
				}
				setResult(RESULT_OK, new Intent().putExtra("dataList", result));
				finish();
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Adds the jpg/jpeg/png files under dir, in name order. */
	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				scan(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				paths.add(f.getPath());
			}
		}
	}
}
