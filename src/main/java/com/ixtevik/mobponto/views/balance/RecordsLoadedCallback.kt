package com.ixtevik.mobponto.views.balance

import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.models.BalanceAdjustment

class RecordsLoadedCallback(private val view: HomeFragment) : ResultCallback<List<BalanceAdjustment>?> {
    /**
     * Folds each adjustment into the clock balance before replacing workSchedules, so a null list
     * leaves both untouched.
     */
    override fun onResult(list: List<BalanceAdjustment>?) {
        val records = list
        if (records != null) {
            for (adjustment in records) {
                view.accumulateClockBalance(adjustment)
            }
            // Clearing first keeps workSchedules equal to the latest result instead of appending
            // duplicates on repeated loads.
            view.workSchedules.clear()
            view.workSchedules.addAll(records)
        }
        // Points are re-applied only once they are loaded, so a callback that arrives earlier
        // skips this refresh.
        view.points?.let {
            view.showPoints(it)
            view.updateCurrentAllocation()
        }
    }
}
