/*
 * initUI collects every .pdf under external storage into lists, plus the app's external files
 * directory when it lies outside that root; the same list backs PDFAdapter, whose callback deletes
 * a file from disk and from the list. A tap either views the file or uploads it, depending on
 * getCallingActivity. upload sends the file with the saved token and, on success, finishes with
 * the returned URL.
 */
package com.lorlania.moneypulse.activity.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;
import com.lorlania.moneypulse.adapter.PDFAdapter;
import com.lorlania.moneypulse.util.PdfViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The .pdf files on external storage. Started for a result, a tap uploads the file and returns
 * the server's reference as "data"; otherwise a tap opens it in PdfViewActivity.
 */
public class PDFListActivity extends BaseActivityWithSwipe {

	private ListView lv_pdf;
	private PDFAdapter pdfAdapter;
	private ArrayList<HashMap<String, String>> lists = new ArrayList<>();

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setTitle("项目资料");
		lv_pdf = (ListView) viewId(R.id.lv_pdf);
		lv_pdf.setEmptyView(viewId(R.id.tv_pdf_empty));
		File root = Environment.getExternalStorageDirectory();
		File app = getExternalFilesDir(null);
		scan(root);
		// The app directory normally lies under the storage root and has been scanned already;
		// scanning it only when outside avoids listing its files twice.
		if (app != null && !app.getPath().startsWith(root.getPath())) {
			scan(app);
		}
		pdfAdapter = new PDFAdapter(this, lists, new PDFAdapter.Call() {
			@Override
			public void Call(int position) {
				// The file is deleted from disk first, then its entry is removed; the adapter
				// holds this same list, so notifying it is enough to redraw.
				new File(lists.get(position).get("path")).delete();
				lists.remove(position);
				pdfAdapter.notifyDataSetChanged();
			}
		});
		lv_pdf.setAdapter(pdfAdapter);
	}

	private void scan(File dir) {
		// listFiles gives null for a directory that cannot be read, which is skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file);
			} else if (file.getName().toLowerCase().endsWith(".pdf")) {
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("name", file.getName());
				hashMap.put("path", file.getPath());
				lists.add(hashMap);
			}
		}
	}

	@Override
	public void regUIEvent() {
		lv_pdf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = lists.get(position).get("path");
				// getCallingActivity is non-null only when this screen was started with
				// startActivityForResult.
				if (getCallingActivity() == null) {
					goActivity(new Intent(PDFListActivity.this, PdfViewActivity.class).putExtra("pdflj", path));
				} else {
					upload(path);
				}
			}
		});
	}

	/**
	 * Interlocution/pdf_upload {token, pdf: file}; code "1" answers data.url.
	 */
	private void upload(String path) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", pre.getStringValue("token"));
		params.put("pdf", new File(path));
		// The progress dialog stays up while the multipart request runs.
		aq.progress(setMessageForProgessDialogAdd("正在上传...")).ajax(Application.URL_LOCAL + "Interlocution/pdf_upload", params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// code is compared as a string; any other value shows the server's msg, and a
				// missing or unparsable response shows 上传失败.
				if (json != null && json.optString("code").equals("1")) {
					setResult(Activity.RESULT_OK, new Intent().putExtra("data", json.optJSONObject("data").optString("url")));
					finish();
				} else {
					toastShort(json == null ? "上传失败" : json.optString("msg"));
				}
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_pdf_list;
	}
}
