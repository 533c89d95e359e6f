package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.checks.CheckLinkTask;
import ru.talnelia.payments.PaymentsPresenter;

/**
 * Factory for PaymentsPresenter; each get() pulls a CheckLinkTask and builds a new presenter.
 */
public final class PaymentsPresenterProvider implements Factory<PaymentsPresenter>
{
	private final PaymentsPresenterModule module;
	private final Provider<CheckLinkTask> checkLinkTaskProvider;

	public PaymentsPresenterProvider(PaymentsPresenterModule module, Provider<CheckLinkTask> checkLinkTaskProvider)
	{
		this.module = module;
		this.checkLinkTaskProvider = checkLinkTaskProvider;
	}

	public static PaymentsPresenterProvider create(PaymentsPresenterModule module, Provider<CheckLinkTask> checkLinkTaskProvider)
	{
		return new PaymentsPresenterProvider(module, checkLinkTaskProvider);
	}

	public static PaymentsPresenter providePaymentsPresenter(PaymentsPresenterModule module, CheckLinkTask checkLinkTask)
	{
		// Rejects a null presenter from the module with a NullPointerException.
		return Preconditions.checkNotNull(module.providePaymentsPresenter(checkLinkTask), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static PaymentsPresenter providePaymentsPresenterFromProvider(PaymentsPresenterModule module, Provider<CheckLinkTask> checkLinkTaskProvider)
	{
		// The CheckLinkTask comes from the provider at call time, so its scoping decides sharing.
		return providePaymentsPresenter(module, checkLinkTaskProvider.get());
	}

	@Override
	public PaymentsPresenter get()
	{
		return providePaymentsPresenterFromProvider(this.module, this.checkLinkTaskProvider);
	}
}
