/*
 * Dagger members injector that, on each injectMembers call, takes a DbManager from its provider
 * and writes it into SearchActivity.
 */
package ru.talnelia.ui.fine.search;

import dagger.MembersInjector;
import javax.inject.Provider;
import ru.talnelia.data.DbManager;

/**
 * Assigns dbManager directly, so that field must stay visible within the package, not
 * private.
 */
public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
    /**
     * get() is called once per injection; whether it returns a shared instance depends on how the
     * provider is bound.
     */
    private final Provider<DbManager> dbManagerProvider;

    public SearchActivity_MembersInjector(Provider<DbManager> dbManagerProvider) {
        this.dbManagerProvider = dbManagerProvider;
    }

    @Override
    public void injectMembers(SearchActivity instance) {
        injectDbManager(instance, dbManagerProvider.get());
    }

    public static void injectDbManager(SearchActivity instance, DbManager dbManager) {
        instance.dbManager = dbManager;
    }
}
