/*
 * Screen callbacks for AutoCheckPresenter, which calls hideLoading before showResult or
 * showMessage.
 */
package ru.talnelia.ui.restriction.auto;

import ru.talnelia.api.model.VehicleInfoResponse;
import ru.talnelia.mvp.MessageView;

public interface AutoResultView extends MessageView {

    void showLoading();

    void showResult(VehicleInfoResponse vehicleInfoResponse);

    void hideLoading();
}
