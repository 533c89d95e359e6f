package ru.talnelia.di2;

import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.fine.search.SearchFragment;

// Definition of a Dagger component that adds dependencies to other classes.
public interface SearchInjector {
    /**
     * Implemented by SearchComponent. Each value is read from AppComponent at injection time.
     */
    void inject(SearchActivity instance);
    void inject(SearchFragment instance);
}
