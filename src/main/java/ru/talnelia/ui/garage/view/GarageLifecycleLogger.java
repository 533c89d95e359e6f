package ru.talnelia.ui.garage.view;

import ru.talnelia.mvp.BasePresenter;

/**
 * Presenter that only logs its start and stop calls.
 */
public final class GarageLifecycleLogger extends BasePresenter<Object, Object> {
    @Override
    public void start2() {
        f.a.a_2.d("onStart");
    }

    @Override
    public void stop() {
        f.a.a_2.d("onStop");
    }
}
