/*
 * Adapts a ShareTargetSource to the two-parameter RxTask base. It passes the PackageManager and
 * the intent straight through to the injected source, which builds the Single.
 */
package ru.talnelia.share;

import android.content.Intent;
import android.content.pm.PackageManager;

import io.reactivex.Single;

import java.util.List;

import ru.talnelia.task.RxTwoParamTask;

public class ShareTargetTask extends RxTwoParamTask<List<ShareTarget>, PackageManager, Intent> {
    private final ShareTargetSource source;

    public ShareTargetTask(ShareTargetSource source) {
        this.source = source;
    }

    @Override
    protected Single<List<ShareTarget>> buildObservableWithParams(PackageManager packageManager, Intent intent) {
        return source.queryShareTargets(packageManager, intent);
    }
}
