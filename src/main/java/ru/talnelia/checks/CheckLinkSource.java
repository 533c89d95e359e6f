/*
 * Contract for asynchronously loading the list of check items tied to one payment object.
 */
package ru.talnelia.checks;

import io.reactivex.Single;

import java.util.List;

import ru.talnelia.api.model.CheckItem;
import ru.talnelia.db.table.PayObject;

public interface CheckLinkSource {
    Single<List<CheckItem>> loadCheckLinks(PayObject payObj);
}
