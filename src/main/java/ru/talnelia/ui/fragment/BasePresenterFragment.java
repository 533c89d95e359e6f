/*
 * Dialog-capable base fragment that binds an optional presenter to the lifecycle. onCreate stores
 * the Navigator singleton, onActivityCreated sets this fragment as the presenter's view, and
 * onStart and onStop start and stop the presenter. Unlike BaseGarageFragment, it never clears the
 * presenter's router.
 */
package ru.talnelia.ui.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.view2.Navigator;

public abstract class BasePresenterFragment extends AppCompatDialogFragment {


    /**
     * Remains null until onCreate has run.
     */
    protected Navigator session;

    protected abstract BasePresenter getPresenter();



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getPresenter() != null) {
            getPresenter().setView(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.session = Navigator.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getPresenter() != null) {
            getPresenter().start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getPresenter() != null) {
            getPresenter().stop();
        }
    }




}
