/*
 * Wraps the App passed at construction and exposes it along with its application context.
 */
package ru.talnelia.di3;

import android.content.Context;

import ru.talnelia.App;

public class AppModule
{
	protected final App app;

	public AppModule(App app)
	{
		this.app = app;
	}

	public App getApp()
	{
		return app;
	}

	public Context getContext()
	{
		return app.getApplicationContext();
	}
}
