/*
 * Supplies the data layer: a FineFactory, a GarageRepository backed by GarageRepositoryDbImpl, a
 * GarageHelper and a PayHistoryHelper, all built over a DbManager. Each method builds a new object
 * on every call and keeps nothing, so sharing one instance is left to whoever calls these methods.
 */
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
public class DbModule
{
	FineFactory provideFineFactory(DbManager dbManager)
	{
		return new FineFactory(dbManager);
	}

	/**
	 * Needs a GarageRepository too, so that binding must resolve before this one.
	 */
	GarageHelper provideGarageHelper(DbManager dbManager, GarageRepository garageRepository)
	{
		return new GarageHelper(dbManager, garageRepository);
	}

	GarageRepository provideGarageRepository(DbManager dbManager)
	{
		return new GarageRepositoryDbImpl(dbManager);
	}

	PayHistoryHelper providePayHistoryHelper(DbManager dbManager)
	{
		return new PayHistoryHelper(dbManager);
	}
}
