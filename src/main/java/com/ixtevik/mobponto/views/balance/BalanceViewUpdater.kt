/*
 * Shows the figures from one BalanceCalculator pass in the home screen's three label/value pairs.
 * BalanceCalculator builds this runnable and posts it with runOnUiThread, so every TextView write
 * happens on the UI thread. Each of the first three entries of fragment.labelKeys picks one of
 * eight keys, and the key decides both the label string and which captured value is formatted with
 * TimeUtils.formatMinutes. The three when blocks are identical except for the target views, so a
 * new key must be added to all three to appear in every slot.
 */
package com.ixtevik.mobponto.views.balance

import android.widget.TextView
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.AppResources.ViewIds
import com.ixtevik.mobponto.utils.TimeUtils

/**
 * Holds the minute totals and balances computed by one BalanceCalculator run. Because they are
 * captured at construction, the UI shows that run's figures even if the fragment's fields change
 * before this runs. bankOfHours already includes the day's minutes above minutesToWorkDay: a
 * dayValue of 500 against 480 adds 20.
 */
class BalanceViewUpdater(
        private val dayValue: Long,
        private val dailyBalance: Long,
        private val weekValue: Long,
        private val weekBalance: Long,
        private val monthValue: Long,
        private val monthBalance: Long,
        private val totalBalance: Long,
        private val bankOfHours: Long,
        private val balanceCalculator: BalanceCalculator) : Runnable {

    /**
     * Precondition: fragment.labelKeys must be non-null and hold at least three entries, otherwise
     * the !! or the index throws before any view is written. Every write uses safe calls, so a
     * null view or activity, such as a detached fragment, silently skips that write.
     */
    override fun run() {
        // The calculator reference is kept only to reach the fragment whose views are updated.
        val fragment = this.balanceCalculator.fragment
        // Slot 0 always writes into label1 and the view with id dayHours, whatever figure its key
        // selects. For example, "TotalBalance" puts the balanceTotal string in label1 and
        // totalBalance in dayHours. A key matching no branch leaves both views with their previous
        // text.
        when (fragment.labelKeys!![0]) {
            "DailyBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label1)?.text = fragment.activity?.getString(R.string.balanceDay)
                // findViewById runs again for every write, so each branch costs two lookups and no
                // view reference is cached between runs.
                fragment.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(dailyBalance)
            }
            "WeeklyBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label1)?.text = fragment.activity?.getString(R.string.balanceWeek)
                fragment.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(weekBalance)
            }
            "MonthlyBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label1)?.text = fragment.activity?.getString(R.string.balanceMonth)
                fragment.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(monthBalance)
            }
            "TotalBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label1)?.text = fragment.activity?.getString(R.string.balanceTotal)
                fragment.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(totalBalance)
            }
            "HoursOnDay" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label1)?.text = fragment.activity?.getString(R.string.hoursDay)
                // dayValue carries the day total from BalanceCalculator, not a balance.
                fragment.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(dayValue)
            }
            "HoursOnWeek" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label1)?.text = fragment.activity?.getString(R.string.hoursWeek)
                fragment.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(weekValue)
            }
            "HoursOnMonth" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label1)?.text = fragment.activity?.getString(R.string.hoursMonth)
                fragment.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(monthValue)
            }
            "HoursBalance" -> {
                // Unlike the balance keys, this value grows only on days whose worked minutes
                // exceed the daily target.
                fragment.view?.findViewById<TextView>(ViewIds.label1)?.text = fragment.activity?.getString(R.string.bank_hours)
                fragment.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(bankOfHours)
            }
        }
        // Slot 1 always fills label2 and the view with id balanceDay, so that view shows whatever
        // figure this key selects, not necessarily the daily balance.
        when (fragment.labelKeys!![1]) {
            "DailyBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label2)?.text = fragment.activity?.getString(R.string.balanceDay)
                // With "DailyBalance" in slot 1 the id and the content happen to match; other keys
                // reuse the same view.
                fragment.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(dailyBalance)
            }
            "WeeklyBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label2)?.text = fragment.activity?.getString(R.string.balanceWeek)
                fragment.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(weekBalance)
            }
            "MonthlyBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label2)?.text = fragment.activity?.getString(R.string.balanceMonth)
                fragment.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(monthBalance)
            }
            "TotalBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label2)?.text = fragment.activity?.getString(R.string.balanceTotal)
                fragment.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(totalBalance)
            }
            "HoursOnDay" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label2)?.text = fragment.activity?.getString(R.string.hoursDay)
                fragment.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(dayValue)
            }
            "HoursOnWeek" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label2)?.text = fragment.activity?.getString(R.string.hoursWeek)
                fragment.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(weekValue)
            }
            "HoursOnMonth" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label2)?.text = fragment.activity?.getString(R.string.hoursMonth)
                fragment.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(monthValue)
            }
            "HoursBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label2)?.text = fragment.activity?.getString(R.string.bank_hours)
                fragment.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(bankOfHours)
            }
        }
        // Slot 2 always fills label3 and the view with id balanceTotal. A key matching no branch
        // here returns from run, which leaves both views unchanged, as an unknown key does in the
        // two earlier slots.
        when (fragment.labelKeys!![2]) {
            "DailyBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label3)?.text = fragment.activity?.getString(R.string.balanceDay)
                fragment.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(dailyBalance)
            }
            "WeeklyBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label3)?.text = fragment.activity?.getString(R.string.balanceWeek)
                fragment.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(weekBalance)
            }
            "MonthlyBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label3)?.text = fragment.activity?.getString(R.string.balanceMonth)
                fragment.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(monthBalance)
            }
            "TotalBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label3)?.text = fragment.activity?.getString(R.string.balanceTotal)
                fragment.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(totalBalance)
            }
            "HoursOnDay" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label3)?.text = fragment.activity?.getString(R.string.hoursDay)
                // The same day total appears in slot 0 under "HoursOnDay", so two slots with the
                // same key show the same figure twice.
                fragment.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(dayValue)
            }
            "HoursOnWeek" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label3)?.text = fragment.activity?.getString(R.string.hoursWeek)
                fragment.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(weekValue)
            }
            "HoursOnMonth" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label3)?.text = fragment.activity?.getString(R.string.hoursMonth)
                fragment.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(monthValue)
            }
            "HoursBalance" -> {
                fragment.view?.findViewById<TextView>(ViewIds.label3)?.text = fragment.activity?.getString(R.string.bank_hours)
                fragment.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(bankOfHours)
            }
            else -> return
        }
    }
}
