package com.ixtevik.mobponto.views.balance

import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.models.BalanceAdjustment

class RecordsLoadedCallback(private val fragment: HomeFragment) : ResultCallback<List<BalanceAdjustment>?> {
    /**
     * Folds each adjustment into the clock balance before replacing clockBalances, so a null list
     * leaves both untouched.
     */
    override fun onResult(records: List<BalanceAdjustment>?) {
        if (records != null) {
            for (adjustment in records) {
                fragment.accumulateClockBalance(adjustment)
            }
            // Clearing first keeps clockBalances equal to the latest result instead of appending
            // duplicates on repeated loads.
            fragment.clockBalances.clear()
            fragment.clockBalances.addAll(records)
        }
        // Points are re-applied only once they are loaded, so a callback that arrives earlier
        // skips this refresh.
        fragment.points?.let {
            fragment.showPoints(it)
            fragment.updateCurrentAllocation()
        }
    }
}
