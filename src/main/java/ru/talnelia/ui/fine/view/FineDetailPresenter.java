/*
 * Loads a fine by uri for a FineDetailView. start shows loading and runs FineLookupUseCase; both
 * outcomes hide loading before passing on the fine or the error's localized message. stop disposes
 * the loader.
 */
package ru.talnelia.ui.fine.view;

import android.text.TextUtils;

import ru.talnelia.fines.lookup.FineLookupUseCase;
import ru.talnelia.mvp.BasePresenter;

public class FineDetailPresenter extends BasePresenter<FineDetailView, Void> {

    private FineLookupUseCase loader = new FineLookupUseCase();

    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public void start() {
        // Without a uri nothing is loaded and the view gets no callbacks.
        if (TextUtils.isEmpty(uri)) {

            return;
        }

        getView().showLoading();
        loader.execute(uri,fi -> {
            getView().hideLoading();
            getView().showFine(fi);

        }, error-> {
            getView().hideLoading();
            getView().showMessage(error.getLocalizedMessage());
        });
    }

    @Override
    public void stop() {
        loader.dispose();
    }
}
