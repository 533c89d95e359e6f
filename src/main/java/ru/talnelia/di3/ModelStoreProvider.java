package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.checks.CheckLinkTask;
import ru.talnelia.payments.PaymentsPresenter;

/**
 * Factory for PaymentsPresenter; each get() pulls a CheckLinkTask and builds a new presenter.
 */
public final class ModelStoreProvider implements Factory<PaymentsPresenter>
{
	private final ModelStoreModule module;
	private final Provider<CheckLinkTask> modelProvider;

	public ModelStoreProvider(ModelStoreModule module, Provider<CheckLinkTask> modelProvider)
	{
		this.module = module;
		this.modelProvider = modelProvider;
	}

	public static ModelStoreProvider create(ModelStoreModule module, Provider<CheckLinkTask> modelProvider)
	{
		return new ModelStoreProvider(module, modelProvider);
	}

	public static PaymentsPresenter provideModel(ModelStoreModule module, CheckLinkTask model)
	{
		// Rejects a null presenter from the module with a NullPointerException.
		return Preconditions.checkNotNull(module.provideModelStore(model), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static PaymentsPresenter provideModelFromProvider(ModelStoreModule module, Provider<CheckLinkTask> modelProvider)
	{
		// The CheckLinkTask comes from the provider at call time, so its scoping decides sharing.
		return provideModel(module, modelProvider.get());
	}

	@Override
	public PaymentsPresenter get()
	{
		return provideModelFromProvider(this.module, this.modelProvider);
	}
}
