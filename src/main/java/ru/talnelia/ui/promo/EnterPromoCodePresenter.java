/*
 * Submits a promo code through InstallReportTask and keeps the entered code in Preferences until
 * the request succeeds or the user cancels, so that PromoFragment can reopen the dialog with it
 * prefilled.
 */
package ru.talnelia.ui.promo;

import android.text.TextUtils;

import ru.talnelia.api.model.SignedParams;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.promo.InstallReportTask;

public class EnterPromoCodePresenter extends BasePresenter<EnterPromoCodeView, Object> {

	private InstallReportTask api;

	public EnterPromoCodePresenter(InstallReportTask api) {
		this.api = api;
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}

	public void submitCode(String code) {
		// A null or empty code does nothing, and input stays as it was.
		if (!TextUtils.isEmpty(code)) {
			getView().disableInput();
			// Saved before the request so the code outlives the screen; it is cleared on success
			// or cancel.
			Preferences.setPromoShown(code);
			SignedParams signedParams = new SignedParams(Preferences.getFcmToken(), code);
			api.execute(signedParams, result -> {
				if (result) {
					Preferences.setPromoShown("");
					getView().enableInput();
					getView().dismiss();
				} else {
					getView().enableInput();
				}
			}, error -> {
				getView().enableInput();
				getView().showMessage(error.getMessage());
			});
		}
	}

	public void cancel() {
		Preferences.setPromoShown("");
		getView().dismiss();
	}
}
