/*
 * Contract for asynchronously listing the share targets that can handle an intent.
 */
package ru.talnelia.share;

import android.content.Intent;
import android.content.pm.PackageManager;

import io.reactivex.Single;

import java.util.List;

public interface ShareTargetSource {
    Single<List<ShareTarget>> queryShareTargets(PackageManager packageManager, Intent intent);
}
