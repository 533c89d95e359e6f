/*
 * A presenter with untyped view and router that only writes verbose Timber lines when started and
 * stopped.
 */
package ru.talnelia.ui.garage.view;

import ru.talnelia.mvp.BasePresenter;
import timber.log.Timber;

public final class GarageLifecycleLogger extends BasePresenter<Object, Object> {
    @Override
    public void start() {
        Timber.v("onStart");
    }

    @Override
    public void stop() {
        Timber.v("onStop");
    }
}
