package ru.talnelia.di3;

import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.fineservice.FcmHelper;

public class ServiceModule
{
	/**
	 * Each call wraps the given PayHistoryHelper in a new FcmHelper.
	 */
	FcmHelper provideService(PayHistoryHelper storage)
	{
		return new FcmHelper(storage);
	}
}
