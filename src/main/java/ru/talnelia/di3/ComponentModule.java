package ru.talnelia.di3;

import ru.talnelia.data.DbManager;
import ru.talnelia.data.FineFactory;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.garage.GarageRepository;
import ru.talnelia.garage.GarageRepositoryDbImpl;

/**
 * Every helper here is built on the same DbManager argument it is given.
 */
public class ComponentModule
{
	FineFactory provideLoader(DbManager dbManager)
	{
		return new FineFactory(dbManager);
	}

	/**
	 * Needs a GarageRepository too, so that binding must resolve before this one.
	 */
	GarageHelper provideSyncer(DbManager dbManager, GarageRepository resolver)
	{
		return new GarageHelper(dbManager, resolver);
	}

	GarageRepository provideResolver(DbManager dbManager)
	{
		return new GarageRepositoryDbImpl(dbManager);
	}

	PayHistoryHelper provideCache(DbManager dbManager)
	{
		return new PayHistoryHelper(dbManager);
	}
}
