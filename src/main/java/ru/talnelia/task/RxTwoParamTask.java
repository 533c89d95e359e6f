/*
 * Variant of RxTask whose jobs take two parameters, subscribed the same way and sharing the
 * parent's disposables.
 */
package ru.talnelia.task;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Extends the raw RxTask type, so the single-parameter hooks lose their generic types here.
 */
public abstract class RxTwoParamTask<ResultType, ParameterType1, ParameterType2> extends RxTask {

    protected abstract Single<ResultType> buildObservableWithParams(ParameterType1 param1, ParameterType2 param2);

    /**
     * Makes the inherited execute calls run the two-parameter job with both parameters null; any
     * parameter passed there is ignored.
     */
    @Override
    protected Single buildObservable(Object param) {
        return buildObservableWithParams(null, null);
    }

    public void executeWithParams(ParameterType1 param1, ParameterType2 param2, Consumer<ResultType> onValueReceived, Consumer<Throwable> onErrors) {
        disposables.add(buildObservableWithParams(param1, param2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onValueReceived, onErrors));
    }

    @Override
    public void dispose() {
        disposables.clear();
    }
}
