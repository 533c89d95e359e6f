package ru.talnelia.task;

import io.reactivex.j;
import io.reactivex.p.f_2;

public abstract class RxTask<ResultType, ParameterType> {
    /**
     * One field per task instance. Every execute call hands its chain to it, and dispose() also
     * acts on it.
     */
    protected final io.reactivex.n.a_2 disposables = new io.reactivex.n.a_2();

    protected abstract j<ResultType> buildObservable(ParameterType param);

    /**
     * Runs with a null parameter.
     */
    public void execute(f_2<ResultType> onValueReceived, f_2<Throwable> onErrors) {
        execute(null, onValueReceived, onErrors);
    }

    public void execute(ParameterType param, f_2<ResultType> onValueReceived, f_2<Throwable> onErrors) {
        disposables.c(buildObservable(param).b(io.reactivex.t.b_2.b()).a(io.reactivex.m.b.a_2.a())
                .a(onValueReceived, onErrors));
    }

    public void dispose() {
        disposables.a();
    }
}
