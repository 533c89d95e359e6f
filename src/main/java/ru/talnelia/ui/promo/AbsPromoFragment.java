/*
 * Base for the promo screens: a fragment that inflates one shared layout with caption, text and
 * note views, reads its PromoChanceItem from the arguments and lets each subclass inject itself
 * and fill those views. The lifecycle sets the order. onAttach keeps the host as a UriListener,
 * onCreate runs injectDependencies and then reads the chance, onViewCreated binds the three views
 * and calls populateViews, and onActivityCreated hands this fragment to the presenter from
 * getViewPresenter. Links in the filled text are rewritten so that "myapp" links go back to the
 * host through handleUri, while other links open as usual.
 */
package ru.talnelia.ui.promo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.gibddrus.R;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.ui.fragment.BaseGarageFragment;

public abstract class AbsPromoFragment extends BaseGarageFragment implements PromoView {

	/**
	 * Set only by AbsPromoFragmentMembersInjector; the subclasses shown give their own presenter
	 * field to getViewPresenter instead.
	 */
	PromoPresenter promoPresenter;

	/**
	 * Filled in onCreate from the argument written by putChance, before any view exists, so
	 * populateViews can rely on it.
	 */
	protected PromoChanceItem chanceItem;

	protected TextView captionView;
	protected TextView textView;
	protected TextView noteView;
	private UriListener uriListener;

	/**
	 * Stores the chance under "chance", the same key onCreate reads it back from.
	 */
	public static Fragment putChance(Fragment f, PromoChanceItem chanceItem) {
		Bundle args = new Bundle();
		args.putParcelable("chance", chanceItem);
		f.setArguments(args);
		return f;
	}

	protected abstract void injectDependencies();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_promo, container, false);
	}

	protected abstract void populateViews();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Subclasses must have their presenter injected by now, which onCreate does through
		// injectDependencies.
		getViewPresenter().setView(this);
	}

	@Override
	public void showMessage(int msgId) {
		String message = getString(msgId);
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException unless the host activity implements UriListener, as
		// PromoActivity does.
		uriListener = (UriListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs before the chance is read and before any view or presenter call needs the
		// injected fields.
		injectDependencies();
		chanceItem = getArguments().getParcelable("chance");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		captionView = view.findViewById(R.id.fragment_promo_caption);
		textView = view.findViewById(R.id.fragment_promo_text);
		noteView = view.findViewById(R.id.fragment_promo_note);
		populateViews();
	}

	@Override
	public GarageObject getGarageObject() {
		// Returns null because these screens show no garage object; refreshData likewise has
		// nothing to reload.
		return null;
	}

	@Override
	public void refreshData() {

	}

	// Swaps the URL spans for ones that hand "myapp" links to the host activity.
	protected void replaceUrlSpans(TextView view) {
		// Returns early for a missing view or empty text, leaving the view untouched.
		if (view == null || view.getText().length() == 0) {
			return;
		}
		SpannableString current = SpannableString.valueOf(view.getText());
		int len = current.length();
		// Each URLSpan is removed and set again over the same start, end and flags, so the link
		// keeps its range but clicks run MyURLSpan.onClick; because MyURLSpan is itself a URLSpan,
		// a second pass just swaps it again.
		for (URLSpan span : current.getSpans(0, len, URLSpan.class)) {
			if (span != null && span instanceof URLSpan) {
				int spanFlags = current.getSpanFlags(span);
				int start = current.getSpanStart(span);
				int end = current.getSpanEnd(span);
				current.removeSpan(span);
				span = new MyURLSpan(span.getURL());
				current.setSpan(span, start, end, spanFlags);
			}
		}
		// valueOf copies text that is not already Spannable, so the result is set back.
		view.setText(current);
	}

	private void dispatchUri(Uri uri) {
		uriListener.handleUri(uri);
	}

	protected class MyURLSpan extends URLSpan {

		MyURLSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			Uri uri = Uri.parse(getURL());
			if (uri != null && "myapp".equals(uri.getScheme())) {
				dispatchUri(uri);
			} else {
				super.onClick(widget);
			}
		}
	}
}
