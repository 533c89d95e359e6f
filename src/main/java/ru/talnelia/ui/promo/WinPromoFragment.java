/*
 * Promo screen for a win, showing a caption and text built from the chance's win code, with the
 * note hidden.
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

public class WinPromoFragment extends AbsPromoFragment {


	public static final String TAG = WinPromoFragment.class.getSimpleName();

	WinPromoPresenter presenter;

	public static Fragment newInstance(PromoChanceItem chanceItem) {
		WinPromoFragment f = new WinPromoFragment();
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
		captionView.setText(getString(R.string.fragment_t_promo_caption));
		// The same win code fills all three placeholders of fragment_t_promo_text.
		String format = String.format(getString(R.string.fragment_t_promo_text), chanceItem.getWinCode(), chanceItem.getWinCode(), chanceItem.getWinCode());
		textView.setText(ViewUtils.INSTANCE.fromHtmlCompat(format));
		// Link clicks need the movement method; replaceUrlSpans then routes myapp links to the
		// host through UriListener.
		textView.setMovementMethod(new LinkMovementMethod());
		replaceUrlSpans(textView);
		replaceUrlSpans(noteView);
		noteView.setVisibility(View.GONE);
	}
}
