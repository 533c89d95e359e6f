/*
 * Promo screen opened from the menu, showing only the main text built from the chance count, code
 * and link; the caption and note are hidden.
 */
package ru.talnelia.ui.promo;

import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.fragment.app.Fragment;

import ru.gibddrus.R;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.di2.PromoComponent;
import ru.talnelia.di3.PromoModule;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.utils.ViewUtils;

public class MenuPromoFragment extends AbsPromoFragment implements MenuPromoView {

	public static final String TAG = MenuPromoFragment.class.getSimpleName();

	MenuPromoPresenter presenter;

	public static Fragment newInstance(PromoChanceItem chanceItem) {
		MenuPromoFragment f = new MenuPromoFragment();
		AbsPromoFragment.putChance(f, chanceItem);
		return f;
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
		captionView.setVisibility(View.GONE);
		// fragment_s_promo_text takes eight arguments in this order: chances, code twice, link
		// three times, chances, code; any change to its placeholders must be matched in this list.
		String format = String.format(getString(R.string.fragment_s_promo_text), chanceItem.getChances(), chanceItem.getCode(), chanceItem.getCode(), chanceItem.getLink(),
				chanceItem.getLink(), chanceItem.getLink(), chanceItem.getChances(), chanceItem.getCode());
		textView.setText(ViewUtils.INSTANCE.fromHtmlCompat(format));
		// The movement method makes the spans clickable, and replaceUrlSpans then swaps them so
		// myapp links reach the host activity.
		textView.setMovementMethod(new LinkMovementMethod());
		replaceUrlSpans(textView);
		replaceUrlSpans(noteView);
		noteView.setVisibility(View.GONE);
	}
}
