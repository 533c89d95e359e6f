package ru.talnelia.ui.fragment;

import android.os.Bundle;

import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.view2.Navigator;

/**
 * getPresenter() may return null. Every call is guarded, so subclasses without a presenter still
 * go through these callbacks.
 */
public abstract class BasePresenterFragment extends androidx.appcompat.app.g {


    protected Navigator session;

    protected abstract BasePresenter getPresenter();



    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        if (getPresenter() != null) {
            getPresenter().setView(this);
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // session is null until this runs.
        this.session = Navigator.getInstance();
    }

    @Override
    public void t0() {
        super.t0();

        if (getPresenter() != null) {
            getPresenter().start2();
        }
    }

    @Override
    public void u0() {
        super.u0();

        if (getPresenter() != null) {
            getPresenter().stop();
        }
    }




}
