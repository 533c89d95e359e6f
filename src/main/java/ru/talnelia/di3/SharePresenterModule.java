/*
 * Builds SharePresenter instances for SharePresenterProvider, which adds the null check around
 * this method.
 */
package ru.talnelia.di3;

import ru.talnelia.share2.SharePresenter;
import ru.talnelia.share.ShareTargetTask;

public class SharePresenterModule
{
	/**
	 * Each call builds a new SharePresenter around the given task.
	 */
	SharePresenter provideSharePresenter(ShareTargetTask task)
	{
		return new SharePresenter(task);
	}
}
