/*
 * A base activity that shows messages as short toasts with an error log entry, requests runtime
 * permissions, and manages fragments in a container view. Fragments are either added, with extra
 * arguments merged into the existing ones, or replaced, reusing any fragment already registered
 * under the same tag. Each transaction is committed and executed at once, so the fragment manager
 * is up to date when the method returns. currentTag records the tag most recently passed to the
 * add path.
 */
package ru.talnelia.ui.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import timber.log.Timber;
import ru.gibddrus.R;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.mvp.MessageView;
import ru.talnelia.ui.fragment.BaseGarageFragment;

public abstract class BaseFragmentActivity extends AppCompatActivity
        implements CurrentFragmentProvider, MessageView {

    /**
     * Set by the add path of showFragment, even when that method returns early. replaceFragment
     * does not change it.
     */
    protected String currentTag;

    /**
     * Assumes the Application object implements Supplier; otherwise the unchecked cast throws a
     * ClassCastException.
     */
    public Supplier<AppComponent> getAppComponent() {
        return (Supplier) getApplication();
    }

    public void requestCameraAndStoragePermissions() {
        // Each permission request uses its own request code, so the result callback can tell which
        // request it is answering.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 300);
    }

    public void requestReadStoragePermission() {
        // READ_EXTERNAL_STORAGE exists only from API 16, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 301);
        }
    }

    public void requestReadAndWriteStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 302);
    }

    @Override
    public void showMessage(int messageId) {
        String message = getString(messageId);
        Timber.e(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds the fragment into the container rather than replacing the current one. It does nothing
     * when the container is not in the current layout or the fragment is null.
     */
    public void showFragment(int containerViewId, Fragment fragment,
                             Bundle params, int transition, Bundle savedState,
                             boolean addToBackStack, String tag) {
        currentTag = tag;

        if (findViewById(containerViewId) == null || fragment == null) {
            return;
        }

        // A non-null saved state means the activity is being recreated, and the fragment manager
        // restores its fragments itself. Adding again would stack a duplicate.
        if (savedState != null) {
            return;
        }

        // Arguments already on the fragment are kept, and keys in params overwrite matching ones.
        // For example, existing {a=1} with params {a=2, b=3} gives {a=2, b=3}.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        // Null params fall back to the activity's intent extras, which may also be null, in which
        // case nothing is merged.
        if (params == null) {
            params = getIntent().getExtras();
        }

        if (params != null) {
            args.putAll(params);
        }

        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(transition);
        transaction.add(containerViewId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
        // Runs the commit synchronously, so the fragment is attached and can be found by tag when
        // the method returns.
        fragmentManager.executePendingTransactions();
    }

    public void showFragment(Fragment fragment, Bundle params, int transition,
                                        Bundle savedState, boolean addToBackStack, String tag) {
        showFragment(R.id.fragment_container, fragment, params, transition, savedState, addToBackStack, tag);
    }

    /**
     * Despite its name, this overload replaces the container's fragment through replaceFragment
     * instead of adding one.
     */
    public void showFragment(Fragment fragment, Bundle params, String tag, boolean skipBackStack) {
        replaceFragment(fragment, params, tag, skipBackStack);
    }

    public void showFragmentSimple(Fragment fragment, Bundle params,
                                   Bundle savedState, String tag) {
        showFragment(R.id.fragment_container, fragment, params, FragmentTransaction.TRANSIT_NONE, savedState, false, tag);
    }

    /**
     * Always targets R.id.fragment_container. If a fragment with this tag already exists, it is
     * reused and the passed one is discarded. Unlike showFragment, arguments are replaced as a
     * whole rather than merged, falling back to the intent extras and then to an empty Bundle.
     */
    public void replaceFragment(Fragment fragment, Bundle parameters, String tag, boolean skipBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
        if (fragmentByTag != null) {
            fragment = fragmentByTag;
        }

        if (parameters == null) {
            parameters = getIntent().getExtras();
        }

        if (parameters == null) {
            parameters = new Bundle();
        }

        fragment.setArguments(parameters);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.fragment_container, fragment, tag);
        // Passing true leaves no back-stack entry, so pressing back will not bring the previous
        // fragment back.
        if (!skipBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void showMessage(String message) {
        Timber.e(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null both when no fragment has this tag and when the fragment found is not a
     * BaseGarageFragment.
     */
    public BaseGarageFragment getFragmentByTag(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment baseFragment = fragmentManager.findFragmentByTag(tag);
        if (baseFragment == null || !(baseFragment instanceof BaseGarageFragment)) {
            return null;
        }

        return (BaseGarageFragment) baseFragment;
    }

    public void removeFragmentByTag(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(f);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Returns whatever fragment occupies the container, or null when the current layout has no
     * container.
     */
    @Override
    public Fragment getCurrentFragment() {
        if (findViewById(R.id.fragment_container) != null) {
            return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

        return null;
    }
}
