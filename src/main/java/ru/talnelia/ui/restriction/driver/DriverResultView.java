/*
 * Screen callbacks for DriverCheckPresenter, which calls hideLoading before showResult or
 * showMessage.
 */
package ru.talnelia.ui.restriction.driver;

import ru.talnelia.api.model.DriverDetails;
import ru.talnelia.mvp.MessageView;

public interface DriverResultView extends MessageView {

    void showLoading();

    void showResult(DriverDetails driverDetails);

    void hideLoading();
}
