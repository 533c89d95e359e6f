package ru.talnelia.ui.fine.search;

import dagger.MembersInjector;
import javax.inject.Provider;
import ru.talnelia.data.DbManager;

/**
 * Assigns activityHelper directly, so that field must stay visible within the package, not
 * private.
 */
public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
    private final Provider<DbManager> activityHelperProvider;

    public SearchActivity_MembersInjector(Provider<DbManager> activityHelperProvider) {
        this.activityHelperProvider = activityHelperProvider;
    }

    @Override
    public void injectMembers(SearchActivity instance) {
        injectActivityHelper(instance, activityHelperProvider.get());
    }

    public static void injectActivityHelper(SearchActivity instance, DbManager activityHelper) {
        instance.activityHelper = activityHelper;
    }
}
