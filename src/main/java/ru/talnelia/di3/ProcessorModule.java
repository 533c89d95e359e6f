package ru.talnelia.di3;

import ru.talnelia.share2.SharePresenter;
import ru.talnelia.share.ShareTargetTask;

public class ProcessorModule
{
	/**
	 * Each call builds a new SharePresenter around the given task.
	 */
	SharePresenter provideProcessor(ShareTargetTask source)
	{
		return new SharePresenter(source);
	}
}
