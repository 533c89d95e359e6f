/*
 * Supplies the account-side objects: an AutoPayRunner from the App, a GarageSyncer from an
 * interactor and a sender, and a GarageService over a syncer. Every method builds a new object and
 * the module keeps nothing, so any sharing of syncers is decided by the caller.
 */
package ru.talnelia.di3;

import ru.talnelia.App;
import ru.talnelia.account.AutoPayRunner;
import ru.talnelia.account.GarageService;
import ru.talnelia.account.GarageSyncer;
import ru.talnelia.garage.GarageInteractor;
import ru.talnelia.garage.GarageSender;

public class AccountModule
{
	/**
	 * Each call builds a new AutoPayRunner around the App.
	 */
	AutoPayRunner provideAutoPayRunner(App app)
	{
		return new AutoPayRunner(app);
	}

	/**
	 * Needs both an interactor and a sender; a new GarageSyncer is built per call.
	 */
	GarageSyncer provideGarageSyncer(GarageInteractor interactor, GarageSender sender)
	{
		return new GarageSyncer(interactor, sender);
	}

	/**
	 * The GarageService is built on whichever GarageSyncer it is given.
	 */
	GarageService provideGarageService(GarageSyncer garageSyncer)
	{
		return new GarageService(garageSyncer);
	}
}
