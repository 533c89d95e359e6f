package ru.talnelia.ui.fine.view;

import ru.talnelia.mvp.BasePresenter;

/**
 * Only logs start and stop. It loads nothing and never touches a view.
 */
public final class LoggingPresenter extends BasePresenter<Object,Object> {
    @Override
    public void start() {
        f.a.a_2.d("onStart");
    }

    @Override
    public void stop() {
        f.a.a_2.d("onStop");
    }
}
