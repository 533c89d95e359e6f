/*
 * Binds CheckLinkSource to NetworkCheckLinkSource; the module keeps no state between calls.
 */
package ru.talnelia.di3;

import ru.talnelia.checks.CheckLinkSource;
import ru.talnelia.checks.NetworkCheckLinkSource;

public class CheckLinkSourceModule
{
	/**
	 * Each call returns a new NetworkCheckLinkSource behind the CheckLinkSource interface.
	 */
	CheckLinkSource provideCheckLinkSource()
	{
		return new NetworkCheckLinkSource();
	}
}
