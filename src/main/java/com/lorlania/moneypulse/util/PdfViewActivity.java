/*
 * Renders every page of a PDF into bitmaps on a background thread, then adds one full-width
 * ImageView per page on the UI thread. A source starting with "http" is first downloaded into a
 * fixed cache file, overwriting the previous download; any other value is opened as a file path.
 * If the download or rendering fails partway, the pages finished before the failure are still
 * shown. If no page was rendered, a failure message replaces the status text.
 */
package com.lorlania.moneypulse.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.activity.BaseActivityWithSwipe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Shows the PDF named by "pdflj" (http URL, downloaded to the cache dir first, or a local path)
 * page by page; "name" is the optional title.
 */
public class PdfViewActivity extends BaseActivityWithSwipe {

	private LinearLayout ll_pdf_pages;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		String name = getIntent().getStringExtra("name");
		setTitle(name == null ? "查看pdf" : name);
		ll_pdf_pages = viewId(R.id.ll_pdf_pages);
		final String pdflj = getIntent().getStringExtra("pdflj");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Bitmap> pages = new ArrayList<>();
				try {
					// A missing "pdflj" extra makes this throw, and the catch below then leads to
					// the failure message.
					File file = new File(pdflj);
					if (pdflj.startsWith("http")) {
						file = new File(getCacheDir(), "view.pdf");
						InputStream in = new URL(pdflj).openStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						int n;
						// read returns -1 at the end of the stream, which ends the copy loop.
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
						in.close();
						out.close();
					}
					PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
					for (int i = 0; i < renderer.getPageCount(); i++) {
						PdfRenderer.Page page = renderer.openPage(i);
						// Doubling the page size renders at twice the resolution; for example, a
						// 595 by 842 page gives a 1190 by 1684 bitmap.
						Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
						// PdfRenderer draws no background, so the bitmap is filled white first;
						// otherwise empty areas of the page would be transparent.
						bitmap.eraseColor(Color.WHITE);
						page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
						page.close();
						pages.add(bitmap);
					}
					renderer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Views may only be changed on the UI thread, so the rendered pages are handed
				// over here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pages.isEmpty()) {
							aq.id(R.id.tv_pdf_status).text("PDF打开失败");
							return;
						}
						aq.id(R.id.tv_pdf_status).visibility(View.GONE);
						for (Bitmap bitmap : pages) {
							ImageView imageView = new ImageView(PdfViewActivity.this);
							imageView.setAdjustViewBounds(true);
							imageView.setImageBitmap(bitmap);
							ll_pdf_pages.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void regUIEvent() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_pdf_view;
	}
}
