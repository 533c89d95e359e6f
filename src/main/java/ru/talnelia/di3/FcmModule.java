/*
 * Supplies an FcmHelper built over a PayHistoryHelper; the module keeps no state between calls.
 */
package ru.talnelia.di3;

import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.fineservice.FcmHelper;

public class FcmModule
{
	/**
	 * Each call wraps the given PayHistoryHelper in a new FcmHelper.
	 */
	FcmHelper provideFcmHelper(PayHistoryHelper payHistoryHelper)
	{
		return new FcmHelper(payHistoryHelper);
	}
}
