/*
 * Default promo screen showing a caption, text built from the chance count, code and link, and a
 * note. When first created, if Preferences holds a code saved by EnterPromoCodePresenter, it
 * reopens the code-entry dialog as a child fragment with that code prefilled.
 */
package ru.talnelia.ui.promo;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;

import androidx.fragment.app.Fragment;

import ru.gibddrus.R;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.di2.PromoComponent;
import ru.talnelia.di3.PromoModule;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.utils.ViewUtils;

public class PromoFragment extends AbsPromoFragment {

	public static final String TAG = PromoFragment.class.getSimpleName();

	PromoPresenter presenter;

	public static Fragment newInstance(PromoChanceItem chanceItem) {
		PromoFragment f = new PromoFragment();
		AbsPromoFragment.putChance(f, chanceItem);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Skipped on recreation because the child fragment manager restores a dialog that was
		// already showing.
		if (savedInstanceState == null) {
			if (!"".equals(Preferences.getPromoShown())) {
				EnterPromoCodeFragment.newInstance(Preferences.getPromoShown()).show(getChildFragmentManager(), EnterPromoCodeFragment.TAG);
			}
		}
	}

	@Override
	protected void injectDependencies() {
		AppComponent appComponent = (AppComponent) ((Supplier) getContext().getApplicationContext()).get();
		PromoComponent.builder()
				.appComponent(appComponent)
				.promoModule(new PromoModule())
				.build()
				.inject(this);
	}

	@Override
	protected BasePresenter getViewPresenter() {
		return presenter;
	}

	@Override
	protected void populateViews() {
		captionView.setText(getString(R.string.fragment_f_promo_caption));
		// Five arguments: chances, the code three times, then the link; they must follow the
		// placeholders in fragment_f_promo_text.
		String format = String.format(getString(R.string.fragment_f_promo_text), chanceItem.getChances(), chanceItem.getCode(), chanceItem.getCode(), chanceItem.getCode(), chanceItem.getLink());
		textView.setText(ViewUtils.INSTANCE.fromHtmlCompat(format));
		textView.setMovementMethod(new LinkMovementMethod());
		// The note gets its text before replaceUrlSpans runs on it, so its links also get myapp
		// handling.
		noteView.setText(ViewUtils.INSTANCE.fromHtmlCompat(getString(R.string.fragment_f_promo_note)));
		replaceUrlSpans(textView);
		replaceUrlSpans(noteView);
	}
}
