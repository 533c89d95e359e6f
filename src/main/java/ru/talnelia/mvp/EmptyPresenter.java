package ru.talnelia.mvp;

public class EmptyPresenter extends BasePresenter {
    /**
     * Shared instance whose start and stop do nothing, usable without a view or router.
     */
    public static final EmptyPresenter NONE = new EmptyPresenter();

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
