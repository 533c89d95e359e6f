package ru.talnelia.mvp;

public class EmptyPresenter extends BasePresenter {
    /**
     * Shared instance whose start2 and stop do nothing, usable without a view or router.
     */
    public static final EmptyPresenter NONE = new EmptyPresenter();

    @Override
    public void start2() {

    }

    @Override
    public void stop() {

    }
}
