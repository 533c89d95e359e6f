package ru.talnelia.di2;

import ru.talnelia.payments.ReceiptsFragment;
import ru.talnelia.ui.history.HistoryActivity;
import ru.talnelia.ui.history.HistoryDetailFragment;
import ru.talnelia.ui.history.HistoryFragment;
import ru.talnelia.ui.pay.PayActivity;

// Definition of a Dagger component that adds dependencies to other classes.
public interface HistoryPayInjector {
    /**
     * Implemented by ScreenComponent. The HistoryFragment and ReceiptsFragment overloads hand out
     * presenters cached per component.
     */
    void inject(HistoryActivity activity);

    void inject(HistoryFragment fragment);

    void inject(HistoryDetailFragment detailFragment);

    void inject(PayActivity instance);

    void inject(ReceiptsFragment fragment);

}
