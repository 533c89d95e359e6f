package ru.talnelia.ui.restriction.driver;

import ru.talnelia.api.model.FineDetails;
import ru.talnelia.mvp.MessageView;

/**
 * The presenter calls showLoading, then hideLoading before either showResult or showMessage.
 */
public interface DriverResultView extends MessageView {

    void showLoading();

    void showResult(FineDetails fineObject);

    void hideLoading();
}
