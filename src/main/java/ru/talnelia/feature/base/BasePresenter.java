/*
 * Fixes the second type argument of the MVP base presenter to Object.
 */
package ru.talnelia.feature.base;

import ru.talnelia.mvp.MessageView;

public abstract class BasePresenter<View extends MessageView> extends ru.talnelia.mvp.BasePresenter<View, Object> {

}
