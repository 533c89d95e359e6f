package ru.talnelia.di3;

import ru.talnelia.payment.PayRemoveLoader;
import ru.talnelia.payment.PayListLoader;
import ru.talnelia.payment.PayHistoryService;
import ru.talnelia.payment.TransactionCheckLoader;
import ru.talnelia.ui.history.HistoryListPresenter;
import ru.talnelia.ui.history.HistoryDetailPresenter;

public class HistoryModule
{
	/**
	 * Each call builds a new HistoryDetailPresenter from the transaction-check and pay-remove loaders.
	 */
	HistoryDetailPresenter provideHistoryDetailPresenter(TransactionCheckLoader txLoader, PayRemoveLoader payRemoveLoader)
	{
		return new HistoryDetailPresenter(txLoader, payRemoveLoader);
	}

	/**
	 * Each call builds a new HistoryListPresenter from the list loader and pay history service.
	 */
	HistoryListPresenter provideHistoryListPresenter(PayListLoader listLoader, PayHistoryService payHistoryService)
	{
		return new HistoryListPresenter(listLoader, payHistoryService);
	}
}
