package ru.talnelia.share;

import android.content.Intent;
import android.content.pm.PackageManager;

import io.reactivex.j;

import java.util.List;

/**
 * Lists the apps that can handle a given intent, for a share chooser.
 */
public interface ShareTargetSource {
    j<List<ShareTarget>> queryShareTargets(PackageManager packageManager, Intent intent);
}
