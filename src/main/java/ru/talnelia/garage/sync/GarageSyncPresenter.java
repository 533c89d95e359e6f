/*
 * Merges a map of garage data into local storage. sync parses the map into a GarageObject, looks
 * up a stored match through GarageInteractor, and copies the last-request fields onto whichever
 * object it keeps. It then tries a silent update and inserts the object when the update reports
 * false. Each step runs inside the callback of the one before, so the order is fixed, and errors
 * are only logged. stop disposes the interactor.
 */
package ru.talnelia.garage.sync;

import java.util.Map;

import timber.log.Timber;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.garage.GarageInteractor;
import ru.talnelia.mvp.BasePresenter;

public class GarageSyncPresenter extends BasePresenter {

    private GarageInteractor interactor;

    public static GarageSyncPresenter create() {
        // Builds the presenter around the interactor singleton from GarageInteractor's companion.
        return new GarageSyncPresenter(GarageInteractor.Companion.getInstance());
    }

    public GarageSyncPresenter(GarageInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        interactor.dispose();
    }

    public void sync(Map<String, Object> data) {
        // The type read from the same map decides how GarageHelper.fromMap builds the object.
        GarageObject garageObject = GarageHelper.fromMap(data, GarageHelper.typeOf(data));

        // After the lookup, the object passed back is preferred. When that object is null, the parsed
        // one is used instead.
        interactor.findStoredGarage(garageObject, go -> {
                    GarageObject localGarageObject = garageObject;

                    if (go != null) {
                        localGarageObject = go;
                    }

                    // Each of the three keys is copied only when present, so a missing key leaves
                    // that field as the chosen object already had it; lrq and lrqe values must be
                    // Strings and lrt a Long, or the cast throws ClassCastException.
                    if (data.containsKey("lrq")) {
                        localGarageObject.setLastRequest((String) data.get("lrq"));
                    }
                    
                    if (data.containsKey("lrt")) {
                        localGarageObject.setLastRequestTime((Long) data.get("lrt"));
                    }
                    
                    if (data.containsKey("lrqe")) {
                        localGarageObject.setLastRequestError((String) data.get("lrqe"));
                    }

                    // An effectively final copy is needed because the insert callback captures it
                    // while localGarageObject is reassigned above.
                    final GarageObject finalLocalGarageObject = localGarageObject;

                    interactor.updateGarageSilently(localGarageObject,
                            updated -> {
                                // When the silent update reports false, the garage is inserted. The
                                // insert's result and errors are ignored.
                                if (!updated) {
                                    interactor.insertGarage(finalLocalGarageObject,
                                            inserted -> {
                                            },
                                            throwable -> {
                                            });
                                }
                            },
                            throwable -> {
                                // Failures are only passed to Timber.e as text. No view is informed.
                                Timber.e(throwable.toString());
                            });
                },
                throwable -> {
                    Timber.e(throwable.toString());
                });
    }
}
