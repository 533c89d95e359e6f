/*
 * Finds the activities that can handle a share intent and orders them so that preferred apps come
 * first. queryShareTargets builds a priority list on the calling thread: the fixed package list,
 * then apps that handle a mail send, then apps that handle an SMS view. It stores that list and
 * the PackageManager in fields. When the returned Single is subscribed, it resolves the intent and
 * keeps only the preferred targets if there are any. It then sorts them by priority and clears the
 * shared state.
 */
package ru.talnelia.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackageShareTargetSource implements ShareTargetSource {
    /**
     * Both fields are set by queryShareTargets and reset once the Single runs. Each call's Single
     * must therefore be subscribed before the next call overwrites them.
     */
    private PackageManager packageManager;
    private ArrayList<String> preferredPackages;

    private Intent createSendIntent() {
        Intent ret = new Intent(Intent.ACTION_SEND);
        ret.setType("message/rfc822");
        return ret;
    }

    private Intent createSmsIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "123456", null));
    }

    /**
     * Returns the package name of every activity that matches the intent, or an empty array when
     * the query yields null.
     */
    private String[] queryPackageNames(Intent intent) {
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

        int resolveInfoCount = resolveInfoList != null ? resolveInfoList.size() : 0;

        String[] result = new String[resolveInfoCount];
        for (int i = 0; i < resolveInfoCount; i++) {
            result[i] = resolveInfoList.get(i).activityInfo.packageName;
        }
        return result;
    }

    private List<ShareTarget> collectShareTargets(Intent intent) {
        List<ShareTarget> popularShareTargets = new ArrayList<>();
        List<ShareTarget> allShareTargets = new ArrayList<>();

        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

        if(resolveInfoList != null && resolveInfoList.size() > 0) {
            for(ResolveInfo resolveInfo : resolveInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;

                ShareTarget target = new ShareTarget();
                target.resolveInfo = resolveInfo;
                target.label = resolveInfo.loadLabel(packageManager).toString();
                target.icon = resolveInfo.loadIcon(packageManager);

                // Membership is tested against the whole priority list, so mail and SMS handlers
                // count as preferred alongside the fixed packages.
                if(preferredPackages.contains(packageName)) {
                    popularShareTargets.add(target);
                } else {
                    allShareTargets.add(target);
                }
            }
        }

        // If at least one preferred app handles the intent, all non-preferred apps are dropped.
        // Otherwise every resolved app is returned.
        List<ShareTarget> result = popularShareTargets.size() > 0 ? popularShareTargets : allShareTargets;

        Collections.sort(result, new Comparator<ShareTarget>() {
            @Override
            public int compare(ShareTarget o1, ShareTarget o2) {
                int idx2 = preferredPackages.indexOf(o2.resolveInfo.activityInfo.packageName);
                int idx1 = preferredPackages.indexOf(o1.resolveInfo.activityInfo.packageName);
                if(idx2 < idx1) return 1;
                if(idx2 > idx1) return -1;
                return 0;
            }
        });

        return result;
    }

    @Override
    public Single<List<ShareTarget>> queryShareTargets(PackageManager packageManager, Intent intent) {
        // The package queries here run immediately on the caller's thread, but collectShareTargets
        // runs only when the Single is subscribed.
        this.packageManager = packageManager;
        this.preferredPackages = new ArrayList<>();
        this.preferredPackages.addAll(Arrays.asList(PreferredPackages.packageNames));
        this.preferredPackages.addAll(new ArrayList<>(Arrays.asList(queryPackageNames(createSendIntent()))));
        this.preferredPackages.addAll(new ArrayList<>(Arrays.asList(queryPackageNames(createSmsIntent()))));

        return Single.fromCallable(() -> {
            List<ShareTarget> result = collectShareTargets(intent);
            this.packageManager = null;
            this.preferredPackages.clear();
            return result;
        });
    }
}
