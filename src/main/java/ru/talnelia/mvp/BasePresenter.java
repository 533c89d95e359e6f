/*
 * Base for presenters that hold a view and a router of any types, both null until their setters
 * run, with start and stop left to subclasses.
 */
package ru.talnelia.mvp;

public abstract class BasePresenter<View, Router> {
    private View view;
    private Router router;

    public Router getRouter() {
        return router;
    }

    public void setRouter(Router router) {
        this.router = router;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public abstract void start();
    public abstract void stop();
}
