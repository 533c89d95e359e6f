/*
 * Supplies the ShareTargetSource binding consumed by ShareTargetSourceProvider, choosing
 * PackageShareTargetSource as the implementation.
 */
package ru.talnelia.di3;

import ru.talnelia.share.PackageShareTargetSource;
import ru.talnelia.share.ShareTargetSource;

public class ShareTargetSourceModule
{
	/**
	 * Each call returns a new PackageShareTargetSource behind the ShareTargetSource interface.
	 */
	ShareTargetSource provideShareTargetSource()
	{
		return new PackageShareTargetSource();
	}
}
