/*
 * Returns the object from DbManager.getInstance(), calling init with the given context on every
 * call.
 */
package ru.talnelia.di3;

import android.content.Context;

import ru.talnelia.data.DbManager;

public class StorageModule
{
	DbManager provideDbManager(Context context)
	{
		DbManager dbManager = DbManager.getInstance();
		dbManager.init(context);
		return dbManager;
	}
}
