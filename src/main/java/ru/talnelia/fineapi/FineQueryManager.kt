/*
 * Runs a two-stage fine lookup. One request submits the params and gets a key back, then that key
 * is polled every 10 seconds until the server reports a final state, and every outcome goes to a
 * FineObserver. Params stay in a shared pending list from submission until their lookup ends, and
 * attachCompleteListener checks that list. First-stage callbacks run on an io thread, while
 * polling callbacks run on the main thread.
 */
package ru.talnelia.fineapi

import android.annotation.SuppressLint
import android.os.Handler
import timber.log.Timber
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.json.JSONObject
import ru.talnelia.api.model.ErrorResponse
import ru.talnelia.data.GarageHelper
import ru.talnelia.parser.ErrorParser
import ru.talnelia.parser.FineParser

class FineQueryManager private constructor() : Marker {
    /**
     * Lookups still in flight, guarded by their own monitor; each fetchFine adds one entry and
     * each terminal outcome removes one equal entry, so two calls with equal maps keep an entry
     * apiece.
     */
    private val pendingParams = arrayListOf<Map<String, Any?>>()
    private val completeListeners = ArrayList<CompleteListener>()
    private val compositeDisposable = CompositeDisposable()

    interface FineObserver {
        companion object

        fun onRetry(params: Map<String, Any?>, retryCount: Int): JSONObject

        fun onSuccess(params: Map<String, Any?>, data: JSONObject?)

        fun onComplete(params: Map<String, Any?>, data: JSONObject?)

        fun onError(params: Map<String, Any?>, e: Throwable)
    }

    interface CompleteListener {
        fun onFineComplete(params: Map<String, Any?>)
    }

    /**
     * Chooses the endpoint from the params' type; an unknown type throws, and since this runs
     * inside fromCallable the exception reaches the error consumer and becomes onError.
     */
    private fun resolveUrl(type: String): String {
        return when {
            GarageHelper.isCarType(type) || "driver" == type || "post" == type -> "https://service.example/api/fines_q.php"
            "inn" == type || "uin" == type -> "https://p0.service.example/apiTaxes/android/taxes_q.php"
            else -> {
                throw IllegalArgumentException("Unknown type=$type")
            }
        }
    }

    @SuppressLint("CheckResult")
    @Synchronized
    fun fetchFine(params: Map<String, Any?>, observer: FineObserver) {
        synchronized(pendingParams) {
            pendingParams.add(params)
        }

        Single.fromCallable<ErrorResponse?> {
            val type = GarageHelper.typeOf(params)
            val url = resolveUrl(type)
            val jsonString: String = FineHttpClient.request(url, params, DEFAULT_ERROR_STRING)
            ErrorParser.parseError(jsonString)
        }.timeout(180L, TimeUnit.SECONDS)
         .retry(0)
         .subscribeOn(Schedulers.io())
         .observeOn(Schedulers.io())
         .subscribe({
            if (DEBUG) Timber.v("keyItem = $it")

            // A null parse result goes to onRetry with count 0, error equal to 1 fails the lookup,
            // and anything else starts polling with the returned key.
            when {
                it == null -> {
                    synchronized(pendingParams) {
                        pendingParams.remove(params)
                    }
                    observer.onRetry(params, 0)
                }
                it.error == 1 -> {
                    synchronized(pendingParams) {
                        pendingParams.remove(params)
                    }
                    observer.onError(params, RuntimeException())
                }
                else -> {
                    val key = it.key
                    dispatchWithRetry(params, key, observer = observer, retryCount = 0)
                }
            }
        }, {
            synchronized(pendingParams) {
                pendingParams.remove(params)
            }
            observer.onError(params, it)
        })
    }

    @SuppressLint("CheckResult")
    private fun dispatchWithRetry(params: Map<String, Any?>, key: String, observer: FineObserver, retryCount: Int) {
        // default retry delay and timeout
        val delay = 10L
        val timeout = 180L

        // Polls run with retryCount 0 through 30, so a request still unfinished after 31 polls,
        // about five minutes of 10 second gaps plus request time, fails with TimeoutException.
        if (retryCount > 30) {
            synchronized(pendingParams) {
                pendingParams.remove(params)
            }
            // Сообщаем клиенту что что—то пошло не так
            observer.onError(params, TimeoutException())
            return
        }

        val getParams = FineParser.buildGetParams(key)
        Single.fromCallable<JSONObject> {
            val type = GarageHelper.typeOf(params)
            val url = resolveUrl(type)
            val jsonString: String = FineHttpClient.request(url, getParams, DEFAULT_ERROR_STRING)
            // A failed HTTP call yields DEFAULT_ERROR_STRING, which parses to error 3 and so takes
            // the error != 0 branch below.
            JSONObject(jsonString)
        }.timeout(timeout, TimeUnit.SECONDS)
         .retry(0)
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe({ jsonObject ->
                val error = jsonObject.optInt("error")
                val state = jsonObject.optInt("state")
                val data = jsonObject.optJSONObject("data")
                if (error != 0) {
                    synchronized(pendingParams) {
                        pendingParams.remove(params)
                    }
                    observer.onError(params, RuntimeException())
                } else {
                    // States 0 and 2 schedule another poll and 1 finishes; any other state ends
                    // with no callback and leaves params pending.
                    when (state) {
                        // Handler() binds to the current thread's looper, which is the main one
                        // because of observeOn(mainThread), so the next poll is posted there after
                        // 10 seconds.
                        0, 2 -> {
                            // Сервер пока не обработал запрос. Продолжаем его дёргать
                            Handler().postDelayed({ dispatchWithRetry(params, key, observer = observer, retryCount = retryCount + 1) }, delay * 1000L)
                        }
                        1 -> {
                            //Штрафы найдены или не найдены
                            observer.onSuccess(params, data)
                            // Сигнализируем об окончании запроса
                            observer.onComplete(params, data)

                            synchronized(pendingParams) {
                                pendingParams.remove(params)
                            }
                            // Every registered listener is told about every completed lookup, not
                            // only the one it was attached for, until it is removed.
                            synchronized(completeListeners) {
                                for (i in 0 until completeListeners.size) {
                                    completeListeners[i].onFineComplete(params)
                                }
                            }

                        }
                    }
                }
            }, {
                synchronized(pendingParams) {
                    pendingParams.remove(params)
                }
                observer.onError(params, it)
            })
    }

    /**
     * Adds the listener only while a pending lookup belongs to the same garage according to
     * isSameGarage, and returns false otherwise; once added, the listener stays for all later
     * completions.
     */
    fun attachCompleteListener(params: Map<String, Any?>, listener: CompleteListener): Boolean {
        synchronized(pendingParams) {
            for (i in pendingParams.size - 1 downTo 0) {
                if (GarageHelper.isSameGarage(params, pendingParams[i])) {
                    synchronized(completeListeners) {
                        completeListeners.add(listener)
                    }
                    return true
                }
            }
        }
        return false
    }

    fun removeCompleteListener(listener: CompleteListener) {
        synchronized(completeListeners) {
            completeListeners.remove(listener)
        }
    }

    companion object {
        private val DEBUG = false

        /**
         * JSON object with error 3, which FineHttpClient returns in place of a body when a call
         * fails.
         */
        private val DEFAULT_ERROR_STRING: String by lazy { JSONObject(hashMapOf("error" to 3)).toString() }

        private val instance = FineQueryManager()
        @JvmStatic fun getInstance() = instance
    }
}
