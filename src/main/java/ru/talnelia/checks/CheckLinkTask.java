/*
 * Wraps a CheckLinkSource as an RxTask that takes a payment object. Building the task's Single
 * only delegates to the injected source, which holds all the loading logic.
 */
package ru.talnelia.checks;

import io.reactivex.Single;

import java.util.List;

import ru.talnelia.api.model.CheckItem;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.task.RxTask;

public class CheckLinkTask extends RxTask<List<CheckItem>, PayObject> {
    private final CheckLinkSource source;

    public CheckLinkTask(CheckLinkSource source) {
        this.source = source;
    }

    @Override
    protected Single<List<CheckItem>> buildObservable(PayObject payObject) {
        return source.loadCheckLinks(payObject);
    }
}
