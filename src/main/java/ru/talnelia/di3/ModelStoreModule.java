package ru.talnelia.di3;

import ru.talnelia.checks.CheckLinkTask;
import ru.talnelia.payments.PaymentsPresenter;

public class ModelStoreModule
{
	/**
	 * Builds a new presenter on each call; no instance is shared.
	 */
	public PaymentsPresenter provideModelStore(CheckLinkTask model)
	{
		return new PaymentsPresenter(model);
	}
}
