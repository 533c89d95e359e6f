package ru.talnelia.di3;

import ru.talnelia.checks.CheckLinkTask;
import ru.talnelia.payments.PaymentsPresenter;

public class PaymentsPresenterModule
{
	/**
	 * Builds a new presenter on each call; no instance is shared.
	 */
	public PaymentsPresenter providePaymentsPresenter(CheckLinkTask checkLinkTask)
	{
		return new PaymentsPresenter(checkLinkTask);
	}
}
