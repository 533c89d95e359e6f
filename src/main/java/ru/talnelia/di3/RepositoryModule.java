package ru.talnelia.di3;

import ru.talnelia.share.PackageShareTargetSource;
import ru.talnelia.share.ShareTargetSource;

public class RepositoryModule
{
	/**
	 * Each call returns a new PackageShareTargetSource behind the ShareTargetSource interface.
	 */
	ShareTargetSource provideRepository()
	{
		return new PackageShareTargetSource();
	}
}
