/*
 * Starts CheckFineService as queued JobIntentService work under its fixed job id. The action is
 * always set, while the ignore-time flag and the garage object are added as extras only when true
 * or non-null.
 */
package ru.talnelia.fineservice

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import timber.log.Timber
import ru.talnelia.db.table.GarageObject
import ru.talnelia.service.CheckFineService

object FineServiceLauncher {
    private val DEBUG = false

    fun startService(context: Context, action: String, garageObject: GarageObject?, ignoreTime: Boolean) {
        if (DEBUG) Timber.w("start CheckFineService action: $action")

        val intent = Intent(context, CheckFineService::class.java).apply {
            setAction(action)
            if (ignoreTime) putExtra(CheckFineService.ignoreTimeExtra, true)
            if (garageObject != null) putExtra(CheckFineService.garageObjectExtra, garageObject)
        }

        JobIntentService.enqueueWork(context, CheckFineService::class.java, CheckFineService.jobId, intent)
    }
}
