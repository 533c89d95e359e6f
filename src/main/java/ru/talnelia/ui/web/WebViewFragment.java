/*
 * Shows a URL passed in the arguments inside a WebView, with JavaScript on, a progress bar and an
 * app-tagged user agent. The URL is read in onCreate, the views are found in onViewCreated, and
 * onActivityCreated configures the WebView and loads the page, so this order must hold. Link
 * clicks on every API level go through handleUrl, which subclasses override to catch their own
 * links. The WebView is destroyed with the view, and paused and resumed with the fragment.
 */
package ru.talnelia.ui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import ru.gibddrus.R;
import ru.talnelia.device.DeviceInfo;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.ui.fragment.BaseGarageFragment;

public class WebViewFragment extends BaseGarageFragment {
	public static final String TAG = WebViewFragment.class.getSimpleName();

	protected String url;

	protected WebView webView;
	protected ProgressBar progressBar;

	public static Fragment newInstance(String url) {
		Fragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mUrl", url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public GarageObject getGarageObject() {
		return null;
	}

	@Override
	protected BasePresenter getViewPresenter() {
		return null;
	}

	@Override
	public void refreshData() {

	}

	/**
	 * Both shouldOverrideUrlLoading variants route to handleUrl. Returning true stops the WebView
	 * from loading the link itself.
	 */
	public WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				return handleUrl(uri);
			}

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Uri uri = request.getUrl();
				return handleUrl(uri);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Reveals the view once a page finishes, undoing the INVISIBLE state a subclass
				// may set while the page loads.
				webView.setVisibility(WebView.VISIBLE);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Releases a WebView left from a previous view before the new layout is inflated.
		if (webView != null) webView.destroy();
		return inflater.inflate(R.layout.fragment_processing, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		progressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
		webView = (WebView) view.findViewById(R.id.webView);
	}

	/**
	 * Hands links ending in .pdf to an external viewer when one resolves. Otherwise it returns
	 * false, so the WebView loads the link. A link such as .../doc.pdf?x=1 does not pass the
	 * suffix test.
	 */
	protected boolean handleUrl(Uri uri) {
		if (getContext() != null && uri.toString().endsWith(".pdf")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				startActivity(intent);
				return true;
			}
		}
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
							   public void onProgressChanged(WebView view, int progress) {
								   // Shows the bar for any progress below 100 if it was hidden,
								   // and hides it at exactly 100. For example, 40 shows and fills
								   // the bar, and 100 hides it.
								   if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
									   progressBar.setVisibility(ProgressBar.VISIBLE);
								   }
								   progressBar.setProgress(progress);
								   if (progress == 100) {
									   progressBar.setVisibility(ProgressBar.GONE);
								   }
							   }
						   }
		);
		webView.setWebViewClient(createWebViewClient());

		// Appends the app version to the default user agent, giving "<default> GaiApp/<version>".
		settings.setUserAgentString(String.format("%s GaiApp/%s", settings.getUserAgentString(), DeviceInfo.getVersion()));

		webView.loadUrl(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments != null) {
			url = arguments.getString("mUrl");
		}
	}

	@Override
	public void onDestroyView() {
		if (webView != null) {
			// Set to null after destroy so that onCreateView does not destroy it a second time.
			webView.destroy();
			webView = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}
		super.onResume();
	}


}
