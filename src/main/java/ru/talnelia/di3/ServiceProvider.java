package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.fineservice.FcmHelper;

/**
 * Factory for FcmHelper; the PayHistoryHelper is fetched on every get().
 */
public final class ServiceProvider implements Factory<FcmHelper> {
	private final ServiceModule module;
	private final Provider<PayHistoryHelper> storageProvider;

	public ServiceProvider(ServiceModule module, Provider<PayHistoryHelper> storageProvider) {
		this.module = module;
		this.storageProvider = storageProvider;
	}

	public static ServiceProvider create(ServiceModule module, Provider<PayHistoryHelper> storageProvider) {
		return new ServiceProvider(module, storageProvider);
	}

	public static FcmHelper provideServiceInstance(ServiceModule module, PayHistoryHelper storage) {
		// A null FcmHelper from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideService(storage), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static FcmHelper provideServiceFromProvider(ServiceModule module, Provider<PayHistoryHelper> storageProvider) {
		// Storage is resolved before the module is called, so its failures surface first.
		return provideServiceInstance(module, storageProvider.get());
	}

	@Override
	public FcmHelper get() {
		return provideServiceFromProvider(this.module, this.storageProvider);
	}
}
