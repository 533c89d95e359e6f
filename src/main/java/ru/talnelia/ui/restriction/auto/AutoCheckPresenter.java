/*
 * Loads the vehicle check for one VIN and reports it to an AutoResultView. start shows loading and
 * runs the AutoSource with a success callback and an error callback. Both callbacks hide loading
 * before showing the response or the error text, and stop disposes the source.
 */
package ru.talnelia.ui.restriction.auto;

import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.auto.cache.AutoSource;

public class AutoCheckPresenter extends BasePresenter<AutoResultView, Object> {

    private String vin;

    private final AutoSource service;

    public AutoCheckPresenter(AutoSource service) {
        this.service = service;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public void start() {
        // Without a VIN nothing is fetched and the loading state is never shown.
        if(vin == null) return;
        getView().showLoading();
        service.execute(vin, response -> {
            getView().hideLoading();
            getView().showResult(response);
        }, error -> {
            getView().hideLoading();
            getView().showMessage(error.toString());
        });
    }

    @Override
    public void stop() {
        service.dispose();
    }

}
