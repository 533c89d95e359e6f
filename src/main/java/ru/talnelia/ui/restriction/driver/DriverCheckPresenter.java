/*
 * Runs one driver check for the credentials given through setCredentials and reports it to a
 * DriverResultView. start does nothing until both document and date are set; otherwise it shows
 * loading and runs the DriverSource. stop disposes the source.
 */
package ru.talnelia.ui.restriction.driver;

import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.driver.cache.DriverSource;

public class DriverCheckPresenter extends BasePresenter<DriverResultView, Object> {

    private final DriverSource service;
    private String document;
    private String date;

    public DriverCheckPresenter(DriverSource service) {
        this.service = service;
    }

    /**
     * Has to precede start, or start returns early; DriverResultFragment calls it in
     * onActivityCreated.
     */
    public void setCredentials(String document, String date) {
        this.document = document;
        this.date = date;
    }

    @Override
    public void start() {
        if(document == null || date == null) return;

        getView().showLoading();
        // Document and date go in that order. Both callbacks call hideLoading before reporting the
        // result or the error.
        service.execute(new String[]{document, date}, response -> {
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
