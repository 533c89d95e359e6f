package ru.talnelia.ui.restriction.driver;

import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.driver.cache.DriverSource;

public class DriverCheckPresenter extends BasePresenter<DriverResultView, Object> {

    private final DriverSource service;
    private String series;
    private String number;

    public DriverCheckPresenter(DriverSource service) {
        this.service = service;
    }

    public void setCredentials(String series, String number) {
        this.series = series;
        this.number = number;
    }

    @Override
    public void start() {
        // Both credentials are required. If either is null, nothing is fetched and loading is
        // never shown.
        if(series == null || number == null) return;

        getView().showLoading();
        // Series and number go in that order. Both callbacks call hideLoading before reporting the
        // result or the error.
        service.execute(new String[]{series, number}, response -> {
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
