package ru.talnelia.task;

import io.reactivex.j;
import io.reactivex.p.f_2;

/**
 * Callers pass both parameters through executeWithParams.
 */
public abstract class RxTwoParamTask<ResultType, ParameterType1, ParameterType2> extends RxTask {

    protected abstract j<ResultType> buildObservableWithParams(ParameterType1 param1, ParameterType2 param2);

    /**
     * Ignores param, so the inherited execute methods run with both parameters null.
     */
    @Override
    protected j buildObservable(Object param) {
        return buildObservableWithParams(null, null);
    }

    public void executeWithParams(ParameterType1 param1, ParameterType2 param2, f_2<ResultType> onValueReceived, f_2<Throwable> onErrors) {
        disposables.c(buildObservableWithParams(param1, param2).b(io.reactivex.t.b_2.b()).a(io.reactivex.m.b.a_2.a())
                .a(onValueReceived, onErrors));
    }

    @Override
    public void dispose() {
        disposables.a();
    }
}
