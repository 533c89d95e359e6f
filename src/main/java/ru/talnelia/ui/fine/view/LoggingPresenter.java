/*
 * A presenter with no view or model work; it only logs start and stop at verbose level through
 * Timber.
 */
package ru.talnelia.ui.fine.view;

import ru.talnelia.mvp.BasePresenter;
import timber.log.Timber;

public final class LoggingPresenter extends BasePresenter<Object,Object> {
    @Override
    public void start() {
        Timber.v("onStart");
    }

    @Override
    public void stop() {
        Timber.v("onStop");
    }
}
