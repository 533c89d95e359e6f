/*
 * Opens a payment page in a web view and watches each finished page for the success or fail URL.
 * It reports the outcome to the host activity's controller. newInstance packs the payment URL, the
 * pay objects and both result URLs into arguments, and onCreate reads them back into fields. On
 * success, a receipt for the first pay object is shown in a child fragment container. Link
 * navigation is passed to the base class's handleUrl.
 */
package ru.talnelia.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.gibddrus.R;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.payments.ReceiptsFragment;
import ru.talnelia.ui.web.WebViewFragment;

public class PaymentWebFragment extends WebViewFragment {

	public static final String TAG = PaymentWebFragment.class.getSimpleName();
	private IPayFragmentsController paymentController;

	/**
	 * Argument keys shared by newInstance and onCreate.
	 */
	private static final String ARG_URL = "mUrl";
	private static final String ARG_PAY_OBJECTS = "mPayObjects";
	private static final String ARG_SUCCESS_URL = "mSuccessUrl";
	private static final String ARG_FAIL_URL = "mFailUrl";

	private ArrayList<PayObject> payObjects;
	private String successUrl;
	private String failUrl;

	public static PaymentWebFragment newInstance(String paymentUrl, ArrayList<PayObject> payObjects,
	                                             String successUrl, String failUrl) {
		PaymentWebFragment fragment = new PaymentWebFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, paymentUrl);
		args.putParcelableArrayList(ARG_PAY_OBJECTS, payObjects);
		args.putString(ARG_SUCCESS_URL, successUrl);
		args.putString(ARG_FAIL_URL, failUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Verify that the host activity implements the callback interface
		if (!(context instanceof IPayFragmentsController)) {
			throw new IllegalArgumentException(context + " must implement " + IPayFragmentsController.class.getSimpleName());
		}
		paymentController = (IPayFragmentsController) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// url is a field inherited from WebViewFragment.
			url = args.getString(ARG_URL);
			payObjects = args.getParcelableArrayList(ARG_PAY_OBJECTS);
			successUrl = args.getString(ARG_SUCCESS_URL);
			failUrl = args.getString(ARG_FAIL_URL);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		paymentController = null;
	}

	@Override
	public WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Results are checked only when both result URLs are set, and the web view is made
				// visible only in that case. Matching is by prefix, so a success URL with query
				// parameters appended still counts as success.
				if (successUrl != null && failUrl != null) {
					webView.setVisibility(View.VISIBLE);
					// Success is tested first, so a URL matching both prefixes counts as success.
					if (url.startsWith(successUrl)) {
						paymentController.onPaymentSuccess(url, payObjects);
						// The receipt is shown only for the first pay object, so payObjects must
						// be non-empty.
						showReceipt(payObjects.get(0));
					} else if (url.startsWith(failUrl)) {
						paymentController.onPaymentResultUrl(url, payObjects);
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
				Uri parsedUri = Uri.parse(urlString);
				// Both overloads parse or take the URI and let handleUrl decide whether to
				// override loading. This one serves older platforms, and the request-based one
				// below serves API 24 and up.
				return handleUrl(parsedUri);
			}

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Uri parsedUri = request.getUrl();
				return handleUrl(parsedUri);
			}
		};
	}

	/**
	 * Reuses a receipt fragment already holding the same pay object (compared by reference);
	 * otherwise it removes the old one and creates a new one. It then replaces the container
	 * content under the shared tag. commitAllowingStateLoss lets the commit go through even if a
	 * page finishes after the state has been saved.
	 */
	private void showReceipt(PayObject payObject) {
		final FragmentManager fm = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		ReceiptsFragment receiptsFragment = (ReceiptsFragment)
				fm.findFragmentByTag(ReceiptsFragment.Companion.getFragmentTag());
		if (receiptsFragment != null) {
			if (receiptsFragment.getPayObject() != payObject) {
				fragmentTransaction.remove(receiptsFragment);
				receiptsFragment = ReceiptsFragment.Companion.newInstance(payObject, true);
			}
		} else {
			receiptsFragment = ReceiptsFragment.Companion.newInstance(payObject, true);
		}
		fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit, R.anim.slide_bottom_enter,
				R.anim.slide_bottom_exit);
		fragmentTransaction.replace(R.id.receipt_fragment, receiptsFragment, ReceiptsFragment.Companion.getFragmentTag());
		fragmentTransaction.commitAllowingStateLoss();
	}
}
