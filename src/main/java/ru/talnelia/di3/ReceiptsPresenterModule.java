/*
 * Builds the ReceiptsPresenter that ReceiptsPresenterProvider null-checks and hands out, wrapping
 * the given CheckLinkTask.
 */
package ru.talnelia.di3;

import ru.talnelia.checks.CheckLinkTask;
import ru.talnelia.payments.ReceiptsPresenter;

public class ReceiptsPresenterModule
{
	/**
	 * Builds a new presenter on each call; no instance is shared.
	 */
	public ReceiptsPresenter provideReceiptsPresenter(CheckLinkTask checkLinkTask)
	{
		return new ReceiptsPresenter(checkLinkTask);
	}
}
