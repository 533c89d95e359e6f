/*
 * Callbacks SharePresenter uses to toggle loading, show messages and display resolved share
 * targets.
 */
package ru.talnelia.share2;

import java.util.List;

import ru.talnelia.mvp.MessageView;
import ru.talnelia.share.ShareTarget;

public interface ShareView extends MessageView {

    void showLoading();

    void hideLoading();

    void showTargets(List<ShareTarget> targets);
}
