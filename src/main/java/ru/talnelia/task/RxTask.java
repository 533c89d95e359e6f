/*
 * Base class for one-shot background jobs: subclasses build a Single, which runs on RxJava's io
 * scheduler and delivers its value or error on the Android main thread. Every subscription goes
 * into one CompositeDisposable, and dispose cancels all pending ones while leaving the task
 * reusable.
 */
package ru.talnelia.task;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class RxTask<ResultType, ParameterType> {
    protected final CompositeDisposable disposables = new CompositeDisposable();

    protected abstract Single<ResultType> buildObservable(ParameterType param);

    public void execute(Consumer<ResultType> onValueReceived, Consumer<Throwable> onErrors) {
        execute(null, onValueReceived, onErrors);
    }

    public void execute(ParameterType param, Consumer<ResultType> onValueReceived, Consumer<Throwable> onErrors) {
        disposables.add(buildObservable(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onValueReceived, onErrors));
    }

    public void dispose() {
        disposables.clear();
    }
}
