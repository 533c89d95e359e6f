package ru.talnelia.di3;

import ru.talnelia.payment.PayCheckLoader;
import ru.talnelia.payment.PayListLoader;
import ru.talnelia.payment.PaymentPresenter;
import ru.talnelia.payment.TransactionCheckLoader;
import ru.talnelia.ui.history.HistoryListPresenter;
import ru.talnelia.ui.history.HistoryDetailPresenter;

public class HistoryModule
{
	/**
	 * Each call builds a new HistoryDetailPresenter from the two check loaders.
	 */
	HistoryDetailPresenter provideHistoryDetailPresenter(TransactionCheckLoader txLoader, PayCheckLoader payLoader)
	{
		return new HistoryDetailPresenter(txLoader, payLoader);
	}

	/**
	 * Each call builds a new HistoryListPresenter from the list loader and payment presenter.
	 */
	HistoryListPresenter provideHistoryListPresenter(PayListLoader listLoader, PaymentPresenter payPresenter)
	{
		return new HistoryListPresenter(listLoader, payPresenter);
	}
}
