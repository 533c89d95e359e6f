/*
 * Exposes FcmModule as a provider of FcmHelper. get() calls provideFcmHelperFromProvider, which
 * resolves a PayHistoryHelper and passes it to provideFcmHelperInstance for the module call and
 * the null check. FcmModule builds a new FcmHelper on each call and nothing here caches, so every
 * get() returns a new helper. Those helpers share one PayHistoryHelper only if its provider keeps
 * returning the same one.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.fineservice.FcmHelper;

/**
 * Factory for FcmHelper; the PayHistoryHelper is fetched on every get().
 */
public final class FcmHelperProvider implements Factory<FcmHelper> {
	private final FcmModule module;
	private final Provider<PayHistoryHelper> payHistoryHelperProvider;

	public FcmHelperProvider(FcmModule module, Provider<PayHistoryHelper> payHistoryHelperProvider) {
		this.module = module;
		this.payHistoryHelperProvider = payHistoryHelperProvider;
	}

	/**
	 * create and the constructor only store references; the PayHistoryHelper provider is not
	 * called until get().
	 */
	public static FcmHelperProvider create(FcmModule module, Provider<PayHistoryHelper> payHistoryHelperProvider) {
		return new FcmHelperProvider(module, payHistoryHelperProvider);
	}

	public static FcmHelper provideFcmHelperInstance(FcmModule module, PayHistoryHelper payHistoryHelper) {
		// A null FcmHelper from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideFcmHelper(payHistoryHelper), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static FcmHelper provideFcmHelperFromProvider(FcmModule module, Provider<PayHistoryHelper> payHistoryHelperProvider) {
		// The PayHistoryHelper is resolved before the module is called, so its failures surface first.
		return provideFcmHelperInstance(module, payHistoryHelperProvider.get());
	}

	@Override
	public FcmHelper get() {
		return provideFcmHelperFromProvider(this.module, this.payHistoryHelperProvider);
	}
}
