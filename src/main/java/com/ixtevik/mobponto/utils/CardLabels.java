/*
 * Maps dashboard card identifiers to localized titles and supplies the default card list with each
 * card's initial flag. getDashboardItems and getLabel share the same nine identifier strings, so a
 * card added to the list without a matching case in getLabel gets "" as its title.
 */
package com.ixtevik.mobponto.utils;

import android.content.Context;

import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.models.ConfigurationItem;

import java.util.ArrayList;
import java.util.List;

public final class CardLabels {
    public static final CardLabels.CardLabelsCompanion companion = new CardLabels.CardLabelsCompanion();

    public static final class CardLabelsCompanion {

        public final String getLabel(String identifier, Context context) {
            // Matching is exact and case-sensitive. An unknown identifier gets "", and a null
            // identifier throws NullPointerException, as any switch on a null String does.
            switch (identifier) {
                case "HoursOnWeek":
                    return context.getString(R.string.hoursWeek);
                case "WeeklyBalance":
                    return context.getString(R.string.balanceWeek);
                case "TimeToExit":
                    return context.getString(R.string.exit_time);
                case "HoursOnMonth":
                    return context.getString(R.string.hoursMonth);
                case "TotalBalance":
                    return context.getString(R.string.balanceTotal);
                case "HoursOnDay":
                    return context.getString(R.string.hoursDay);
                case "HoursBalance":
                    return context.getString(R.string.bank_hours);
                case "MonthlyBalance":
                    return context.getString(R.string.balanceMonth);
                case "DailyBalance":
                    return context.getString(R.string.balanceDay);
                default:
                    return "";
            }
        }

        /**
         * Builds a new list on each call, so a caller's changes do not reach other callers. Only
         * HoursOnDay, DailyBalance and TotalBalance are created with true.
         */
        public final List<ConfigurationItem> getDashboardItems() {
            List<ConfigurationItem> configurationItems = new ArrayList<>();
            configurationItems.add(new ConfigurationItem("HoursOnDay", true));
            configurationItems.add(new ConfigurationItem("DailyBalance", true));
            configurationItems.add(new ConfigurationItem("HoursOnWeek", false));
            configurationItems.add(new ConfigurationItem("WeeklyBalance", false));
            configurationItems.add(new ConfigurationItem("HoursOnMonth", false));
            configurationItems.add(new ConfigurationItem("MonthlyBalance", false));
            configurationItems.add(new ConfigurationItem("TotalBalance", true));
            configurationItems.add(new ConfigurationItem("HoursBalance", false));
            configurationItems.add(new ConfigurationItem("TimeToExit", false));
            return configurationItems;
        }

        private CardLabelsCompanion() {
        }

    }
}
