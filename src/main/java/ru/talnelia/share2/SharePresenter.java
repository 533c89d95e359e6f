package ru.talnelia.share2;

import android.content.Intent;
import android.content.pm.PackageManager;

import ru.talnelia.feature.base.BasePresenter;
import ru.talnelia.share.ShareTargetTask;

/**
 * Finds apps able to handle the share intent and lists them in ShareView.
 */
public class SharePresenter extends BasePresenter<ShareView> {

    private ShareTargetTask interactor;
    private PackageManager packageManager;
    private Intent intent;

    public SharePresenter(ShareTargetTask interactor) {
        this.interactor = interactor;
    }

    @Override
    public void start() {
        // setTarget must be called first. Without it, start shows nothing.
        if (packageManager == null || intent == null) {
            return;
        }

        getView().showLoading();

        // The spinner is hidden before the targets are shown, or before an error is shown as the
        // throwable's text.
        interactor.executeWithParams(packageManager,
                intent,
                shareTargets -> {
                    getView().hideLoading();
                    getView().showTargets(shareTargets);
                },

                throwable -> {
                    getView().hideLoading();
                    getView().showMessage(throwable.toString());
                });
    }

    @Override
    public void stop() {
        interactor.dispose();
    }

    public void setTarget(PackageManager packageManager, Intent intent) {
        this.packageManager = packageManager;
        this.intent = intent;
    }
}
