/*
 * Runs GarageRepository operations off the main thread and delivers their results to callbacks
 * supplied by the caller. Every method subscribes on the io scheduler, observes on the Android
 * main thread and adds its subscription to one shared CompositeDisposable. dispose clears that
 * container, which cancels pending work and drops the callbacks, while leaving the container
 * usable for later calls.
 */
package ru.talnelia.garage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import ru.talnelia.db.table.GarageObject
import java.io.File

class GarageInteractor(mGarageRepository: GarageRepository) {

    private val repository: GarageRepository = mGarageRepository
    private val disposables: CompositeDisposable = CompositeDisposable()

    fun dispose() {
        disposables.clear()
    }

    fun loadGarages(onSuccess: Consumer<List<GarageObject>>, onError: Consumer<Throwable>) {
        // Emits the whole list once from an io thread, and a database error reaches onError on the
        // main thread instead.
        disposables.add(repository.garages
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError))
    }

    fun copyImage(src: File, dst: File, imagePath: String, onSuccess: Consumer<String>, onError: Consumer<Throwable>) {
        // onSuccess receives the destination path string that the repository's copy produces.
        disposables.add(repository.copyFile(src, dst, imagePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError))
    }

    /**
     * The repository's insert emits the result of its insertIfAbsent: true only when the DAO's
     * insertIfAbsent changed exactly one row.
     */
    fun insertGarage(garageObject: GarageObject, onSuccess: Consumer<Boolean>, onError: Consumer<Throwable>) {
        disposables.add(repository.insert(garageObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError))
    }

    fun findStoredGarage(garageObject: GarageObject, onSuccess: Consumer<GarageObject>, onError: Consumer<Throwable>) {
        // With GarageRepositoryDbImpl, onSuccess receives the stored duplicate when one is found,
        // otherwise the passed object itself.
        disposables.add(repository.findStored(garageObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError))
    }

    fun updateGarage(garageObject: GarageObject, onSuccess: Consumer<Boolean>, onError: Consumer<Throwable>) {
        // With GarageRepositoryDbImpl, a write that did not change exactly one row arrives as
        // false in onSuccess rather than as an error.
        disposables.add(repository.update(garageObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError))
    }

    /**
     * Goes through updateSilently, which saves without notifying repository observers.
     */
    fun updateGarageSilently(garageObject: GarageObject, onSuccess: Consumer<Boolean>, onError: Consumer<Throwable>) {
        disposables.add(repository.updateSilently(garageObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError))
    }

    companion object {

        fun getInstance() : GarageInteractor {
            // Each call builds a new interactor with its own disposables around the repository
            // singleton, which must already have been constructed.
            return GarageInteractor(GarageRepositoryDbImpl.requireInstance())
        }
    }
}
