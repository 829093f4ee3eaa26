/*
 * Shows a web page inside a swipe-back screen. initUI finds the WebView, sets up scripts and zoom,
 * reads the "name" extra as title and the "url" extra as address, loads it, and attaches the
 * clients that react to page events. When a page finishes loading, testMethod calls the page's own
 * sayHello() script and retitles the header, and the progress dialog shown at start is closed.
 */
package com.lorlania.moneypulse.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorlania.moneypulse.R;

public class ActivityShowUrl extends BaseActivityWithSwipe
{
	WebView wbContent;
	private String url;

	@SuppressLint("NewApi")
	private void testMethod(WebView view)
	{
		String call = "javascript:sayHello()";
		view.loadUrl(call);
		aq.id(R.id.tv_new_title).text("项目资料");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initUI()
	{
		// The dialog is closed right after loadUrl or later in onPageFinished; with a null or
		// blank url neither runs before the clients are attached.
		showProgressDialog("正在加载...", true);
		// Must run first: every later step dereferences wbContent.
		findid();
		WebSettings webSettings = wbContent.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		wbContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wbContent.requestFocus();
		// Software layer rendering for this view only.
		wbContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);		
		aq.id(R.id.tv_title).text(getIntent().getStringExtra("name"));
		url = getIntent().getStringExtra("url");
		// An empty url only shows a toast; no page loads and no clients are attached.
		if ("".equals(url))
		{
			toastShort("暂无详情页");
		}
		else
		{
			// A null or whitespace-only url skips loading but still reaches the client setup
			// below.
			if (url != null && !url.trim().equals(""))
			{
				if (!url.startsWith("http://") && !url.startsWith("https://"))
				{
					url = "http://" + url;
				}
				wbContent.loadUrl(url);
				dimissProgressDialog();
			}
			wbContent.setWebViewClient(new webViewClient());
			wbContent.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
				{
					if (message != null && !message.trim().equals(""))
					{
						Toast.makeText(ActivityShowUrl.this, message, Toast.LENGTH_SHORT);
					}
					return super.onJsAlert(view, url, message, result);
				}
			});

			wbContent.setWebViewClient(new WebViewClient()
			{

				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					// Runs the page's sayHello() script after load; the header text changes even
					// if the page defines no such function.
					testMethod(wbContent);
					dimissProgressDialog();
				}
			});
			wbContent.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
				{
					// Returning true marks the alert as handled, so the page gets no native
					// dialog; confirming it lets the page's script go on.
					result.confirm();
					return true;
				}
			});
		}

	}

	private class webViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void updateUI(Message msg)
	{

	}

	@Override
	public void regUIEvent()
	{

	}

	/**
	 * Binds the layout's WebView; the layout comes from getLayout.
	 */
	private void findid()
	{
		wbContent = (WebView) findViewById(R.id.wb_content);

	}

	@Override
	public int getLayout()
	{
		return R.layout.activity_show_url;

	}

}
