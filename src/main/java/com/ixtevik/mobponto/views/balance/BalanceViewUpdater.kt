package com.ixtevik.mobponto.views.balance

import android.widget.TextView
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.AppResources.ViewIds
import com.ixtevik.mobponto.utils.TimeUtils

class BalanceViewUpdater(
        private val balanceValue: Long,
        private val dailyBalance: Long,
        private val weekValue: Long,
        private val weekBalance: Long,
        private val monthValue: Long,
        private val monthBalance: Long,
        private val totalBalance: Long,
        private val bankOfHours: Long,
        private val balanceCalculator: BalanceCalculator) : Runnable {

    /**
     * Each of the three slots shows the metric named by its labelKeys entry; unknown keys leave
     * that slot unchanged.
     */
    override fun run() {
        val view = this.balanceCalculator.view
        // labelKeys must be non-null and hold at least three entries, or the !! and indexing
        // throw.
        when (view.labelKeys!![0]) {
            "DailyBalance" -> {
                // The first slot writes the label to label1 and the value to dayHours, whatever
                // metric is chosen.
                view.view?.findViewById<TextView>(ViewIds.label1)?.text = view.activity?.getString(R.string.balanceDay)
                view.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(dailyBalance)
            }
            "WeeklyBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label1)?.text = view.activity?.getString(R.string.balanceWeek)
                view.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(weekBalance)
            }
            "MonthlyBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label1)?.text = view.activity?.getString(R.string.balanceMonth)
                view.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(monthBalance)
            }
            "TotalBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label1)?.text = view.activity?.getString(R.string.balanceTotal)
                view.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(totalBalance)
            }
            "HoursOnDay" -> {
                view.view?.findViewById<TextView>(ViewIds.label1)?.text = view.activity?.getString(R.string.hoursDay)
                // balanceValue carries the day total from BalanceCalculator, not a balance.
                view.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(balanceValue)
            }
            "HoursOnWeek" -> {
                view.view?.findViewById<TextView>(ViewIds.label1)?.text = view.activity?.getString(R.string.hoursWeek)
                view.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(weekValue)
            }
            "HoursOnMonth" -> {
                view.view?.findViewById<TextView>(ViewIds.label1)?.text = view.activity?.getString(R.string.hoursMonth)
                view.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(monthValue)
            }
            "HoursBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label1)?.text = view.activity?.getString(R.string.bank_hours)
                view.view?.findViewById<TextView>(ViewIds.dayHours)?.text = TimeUtils.formatMinutes(bankOfHours)
            }
        }
        // The second slot uses label2 and the balanceDay view, even when another metric is chosen.
        when (view.labelKeys!![1]) {
            "DailyBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label2)?.text = view.activity?.getString(R.string.balanceDay)
                view.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(dailyBalance)
            }
            "WeeklyBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label2)?.text = view.activity?.getString(R.string.balanceWeek)
                view.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(weekBalance)
            }
            "MonthlyBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label2)?.text = view.activity?.getString(R.string.balanceMonth)
                view.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(monthBalance)
            }
            "TotalBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label2)?.text = view.activity?.getString(R.string.balanceTotal)
                view.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(totalBalance)
            }
            "HoursOnDay" -> {
                view.view?.findViewById<TextView>(ViewIds.label2)?.text = view.activity?.getString(R.string.hoursDay)
                view.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(balanceValue)
            }
            "HoursOnWeek" -> {
                view.view?.findViewById<TextView>(ViewIds.label2)?.text = view.activity?.getString(R.string.hoursWeek)
                view.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(weekValue)
            }
            "HoursOnMonth" -> {
                view.view?.findViewById<TextView>(ViewIds.label2)?.text = view.activity?.getString(R.string.hoursMonth)
                view.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(monthValue)
            }
            "HoursBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label2)?.text = view.activity?.getString(R.string.bank_hours)
                view.view?.findViewById<TextView>(ViewIds.balanceDay)?.text = TimeUtils.formatMinutes(bankOfHours)
            }
        }
        // The third slot uses label3 and the balanceTotal view for any selected metric.
        when (view.labelKeys!![2]) {
            "DailyBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label3)?.text = view.activity?.getString(R.string.balanceDay)
                view.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(dailyBalance)
            }
            "WeeklyBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label3)?.text = view.activity?.getString(R.string.balanceWeek)
                view.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(weekBalance)
            }
            "MonthlyBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label3)?.text = view.activity?.getString(R.string.balanceMonth)
                view.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(monthBalance)
            }
            "TotalBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label3)?.text = view.activity?.getString(R.string.balanceTotal)
                view.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(totalBalance)
            }
            "HoursOnDay" -> {
                view.view?.findViewById<TextView>(ViewIds.label3)?.text = view.activity?.getString(R.string.hoursDay)
                view.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(balanceValue)
            }
            "HoursOnWeek" -> {
                view.view?.findViewById<TextView>(ViewIds.label3)?.text = view.activity?.getString(R.string.hoursWeek)
                view.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(weekValue)
            }
            "HoursOnMonth" -> {
                view.view?.findViewById<TextView>(ViewIds.label3)?.text = view.activity?.getString(R.string.hoursMonth)
                view.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(monthValue)
            }
            "HoursBalance" -> {
                view.view?.findViewById<TextView>(ViewIds.label3)?.text = view.activity?.getString(R.string.bank_hours)
                view.view?.findViewById<TextView>(ViewIds.balanceTotal)?.text = TimeUtils.formatMinutes(bankOfHours)
            }
            else -> return
        }
    }
}
