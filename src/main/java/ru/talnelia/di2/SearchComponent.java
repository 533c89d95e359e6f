/*
 * Injects the fine search activity and its fragment with objects read from AppComponent. A caller
 * builds it through SearchBuilder with a required AppComponent; each inject call then fetches the
 * value from AppComponent, rejecting null with NullPointerException, and stores it on the
 * instance.
 */
package ru.talnelia.di2;

import dagger.internal.Preconditions;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.fine.search.SearchActivity_MembersInjector;
import ru.talnelia.ui.fine.search.SearchFragment;
import ru.talnelia.ui.fine.search.SearchFragment_MembersInjector;

public final class SearchComponent implements SearchInjector {
    /**
     * The only state; values are fetched from it on each injection, never cached.
     */
    private AppComponent appComponent;

    private SearchComponent(SearchBuilder builder) {
        this.appComponent = builder.appComponent;
    }

    public static SearchBuilder builder() {
        return new SearchBuilder();
    }

    /**
     * A null from getDbManager throws NullPointerException, and the activity is left
     * uninjected.
     */
    private SearchActivity injectSearchActivity(SearchActivity instance) {
        SearchActivity_MembersInjector.injectDbManager(
                instance,
                Preconditions.checkNotNull(appComponent.getDbManager(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private SearchFragment injectSearchFragment(SearchFragment instance) {
        // A null GarageHelper throws before the fragment's field is set.
        SearchFragment_MembersInjector.injectGarageHelper(
                instance,
                Preconditions.checkNotNull(appComponent.getGarageHelper(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    @Override
    public void inject(SearchActivity instance) {
        injectSearchActivity(instance);
    }

    @Override
    public void inject(SearchFragment instance) {
        injectSearchFragment(instance);
    }

    /**
     * Holds the required AppComponent until build; null arguments are refused by the setter.
     */
    public static final class SearchBuilder {
        private AppComponent appComponent;

        private SearchBuilder() {
        }

        public SearchBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public SearchInjector build() {
            // Throws IllegalStateException if appComponent was never supplied.
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new SearchComponent(this);
        }
    }
}
