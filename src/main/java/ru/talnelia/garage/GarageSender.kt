/*
 * Posts the string form of a JSON object through JsonRequestClient on an io thread and passes the
 * JSON response or the error to callbacks on the main thread. dispose clears pending requests so
 * their callbacks no longer fire.
 */
package ru.talnelia.garage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import ru.talnelia.fineapi.JsonRequestClient

class GarageSender {
    private val disposables: CompositeDisposable = CompositeDisposable()

    fun dispose() {
        disposables.clear()
    }

    fun sendGarageData(garageAndTokens: JSONObject, onSuccess: Consumer<JSONObject>, onError: Consumer<Throwable>) {
        disposables.add(JsonRequestClient
                .postJson(garageAndTokens.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError))
    }

}
