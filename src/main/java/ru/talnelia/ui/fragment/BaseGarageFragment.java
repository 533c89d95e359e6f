/*
 * Abstract base fragment that ties an optional presenter to the fragment lifecycle and gives
 * subclasses shared helpers. onCreate stores the Navigator singleton in session. onActivityCreated
 * hands the presenter this fragment as its view, onStart and onStop start and stop it, and
 * onDestroyView clears its router, with each hook checking for a null presenter. The helpers show
 * toasts, ask for storage permissions, test whether a scrolling child can still move, save the
 * last search, add documents to the garage and open the fines list.
 */
package ru.talnelia.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.mapper.GarageMapper;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.mvp.MessageView;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.activity.BaseFragmentActivity;
import ru.talnelia.view2.Navigator;
import timber.log.Timber;

public abstract class BaseGarageFragment extends Fragment implements MessageView {

    public abstract void refreshData();

    public abstract GarageObject getGarageObject();

    protected abstract BasePresenter getViewPresenter();



    /**
     * An onRequestPermissionsResult override must match the request code 302 that is used here.
     */
    protected void requestReadAndWriteStoragePermissions() {
        // Asked by the fragment, so that the answer reaches its onRequestPermissionsResult.
        requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 302);
    }


    protected Supplier<AppComponent> getAppComponent() {
        // The host activity must be a BaseFragmentActivity, otherwise the cast throws
        // ClassCastException.
        return ((BaseFragmentActivity) getActivity()).getAppComponent();
    }

    /**
     * Returns the previous y sample minus the current one for the last pointer, so a finger moving
     * up gives a positive value and a finger moving down gives a negative one.
     */
    protected float getVerticalSwipeDistance(MotionEvent ev) {
        int historySize = ev.getHistorySize();

        if (historySize > 0) {
            int pointerCount = ev.getPointerCount();

            if (pointerCount > 0) {
                // For example, a historical y of 400 and a current y of 350 give 50; with no
                // history the method returns 0.
                return ev.getHistoricalY(pointerCount - 1, historySize - 1) - ev.getY(pointerCount - 1);
            }
        }

        return 0f;
    }

    public <T> T getHost(Class<T> cls) {
        // The host activity must implement Supplier, and whatever its get() returns is cast to T
        // without a check.
        return (T) ((Supplier) getActivity()).get();
    }

    @Override
    public void showMessage(int messageId) {
        // The message is logged and also shown as a short toast.
        Timber.d(getString(messageId));

        Toast.makeText(getContext(), getString(messageId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String message) {
        Timber.d(message);

        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing is stored unless garageObject is non-null and findSubId returns a value above 0. A
     * vehicle type selects the car id and anything else the driver id.
     */
    protected void saveLastSearch(GarageHelper helper, GarageObject garageObject) {
        if (garageObject != null) {
            int garageSubId = helper.findSubId(garageObject);
            if (garageSubId > 0) {
                if (GarageHelper.isCarGarage(garageObject)) {
                    Preferences.setLastSearchCarId(garageSubId);

                } else {
                    Preferences.setLastSearchDriverId(garageSubId);
                }

                // The type is stored in both branches, after the id that matches it.
                Preferences.setLastSearchType(garageObject.getType());
            }
        }
    }

    /**
     * Returns false when the child is already at the edge the gesture pulls past, and true while
     * it can still scroll that way; the child must have at least one child view.
     */
    protected boolean canSwipeChild(ViewGroup viewGroup, MotionEvent event) {
        float swipeDistance = getVerticalSwipeDistance(event);

        if (viewGroup instanceof ListView) {
            ListView listView = (ListView) viewGroup;
            // The finger is moving down while the first row is fully shown at the top, so the list
            // cannot scroll further up.
            if (swipeDistance < 0 && listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0) {
                return false;
            }
            // False only when the finger moves up, the last adapter item is visible and its bottom
            // fits within the list height.
            return (swipeDistance <= 0 || listView.getLastVisiblePosition() != listView.getAdapter().getCount() - 1 || listView.getChildAt(listView.getChildCount() - 1).getBottom() > listView.getHeight()) ? true : false;
        }
        // For other containers, scrollY 0 with a downward finger means the content is already at
        // its top.
        float scrollY = viewGroup.getScrollY();
        if (scrollY != 0.0f || swipeDistance >= 0.0f) {
            // The container is at its bottom when its height plus scrollY equals the child's
            // height: 800 + 1200 = 2000, so an upward swipe there returns false.
            return (viewGroup.getHeight() + scrollY != viewGroup.getChildAt(0).getHeight() || swipeDistance < 0.0f) ? true : false;
        } else {
            return false;
        }
    }

    protected boolean openFinesList(HashMap<String, Object> document) {
        String documentType = GarageHelper.typeOf(document);

        // Opens the list only when the document holds an entry for its own derived type; session
        // must already be set.
        if (GarageHelper.hasDocument(document, documentType)) {
            session.openFinesList(getActivity(), document);
            return true;
        }
        return false;
    }

    protected boolean saveToGarage(GarageHelper garageHelper, HashMap<String, Object> document, String documentType) {
        if (GarageHelper.hasDocument(document, documentType))    {
            boolean added = garageHelper.addGarage(GarageMapper.toGarageObject(document, documentType));
            // The sent-to-server flag is reset only after a successful add; a failed add or a
            // missing document returns false.
            if (added) {
                Preferences.setGarageSentToServer(false);
            }
            return added;
        }
        return false;
    }

    /**
     * Null until onCreate(Bundle) runs; methods that use it must not run earlier.
     */
    protected Navigator session;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getViewPresenter() != null) {
            // The presenter gets this fragment as its view only after the activity exists.
            getViewPresenter().setView(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.session = Navigator.getInstance();
    }



    @Deprecated
    public void sendDeletedBroadcast(int deletedId) {
        // Sends an implicit broadcast carrying the id extra; it needs an attached activity.
        Intent intent = new Intent();
        intent.setAction("ru.talnelia.action.DELETED");
        intent.putExtra("id", deletedId);

        getActivity().sendBroadcast(intent);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getViewPresenter() != null) {
            // Only the router is cleared when the view goes; the presenter keeps its view
            // reference.
            getViewPresenter().setRouter(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getViewPresenter() != null) {
            // start and stop are paired with the fragment's visible lifetime.
            getViewPresenter().start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getViewPresenter() != null) {
            getViewPresenter().stop();
        }
    }
}
