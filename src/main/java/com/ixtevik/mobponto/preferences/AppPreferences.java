/*
 * Stores the app's session and display state as single entries in the default SharedPreferences
 * and reads them back with a default for each key. Every write goes through apply(), which updates
 * the in-memory values at once and saves to disk later, so a read right after a write sees the new
 * value. Setting the company or employee reference re-runs syncKeys, which derives the two
 * collection names held in CollectionNames from the stored references. syncForRole sets the same
 * two names from a role number instead. Several getters also catch NullPointerException and return
 * a fallback that differs from key to key.
 */
package com.ixtevik.mobponto.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixtevik.mobponto.data.firestore.CollectionNames;

import java.util.Arrays;
import java.util.List;

public class AppPreferences {
    /**
     * Removes every stored key, the references included, but leaves CollectionNames as it was; the
     * names keep their last values until syncKeys or syncForRole runs again.
     */
    public static void clearAll(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .clear()
                .apply();
    }

    /**
     * Rederives both collection names from the stored references; it must run after the preference
     * write so the new value is the one read, and when the process starts with a stored session.
     */
    public static void syncKeys(Context context) {
        CollectionNames.INSTANCE.setCompaniesCollection(resolveCompanyKey(context));
        CollectionNames.INSTANCE.setEmployeesCollection(resolveEmployeeKey(context));
    }

    /**
     * Picks the company collection by substring. A reference such as "personalCompanies/abc" gives
     * "personalCompanies", and any other stored text gives "companies", as does having no stored
     * reference. The "null" text that getCompanyReference returns on NullPointerException also
     * lands on "companies".
     */
    private static String resolveCompanyKey(Context context) {
        String ref = getCompanyReference(context);
        if (ref == null) return "companies";
        return ref.contains("personalCompanies") ? "personalCompanies" : "companies";
    }

    /**
     * Same rule for employees: a stored reference containing "selfManagedEmployees" selects that
     * collection, while null or any other text selects "employees".
     */
    private static String resolveEmployeeKey(Context context) {
        String ref = getEmployeeReference(context);
        if (ref == null) return "employees";
        return ref.contains("selfManagedEmployees") ? "selfManagedEmployees" : "employees";
    }

    /**
     * Sets both names from the role alone, without reading preferences; it overwrites whatever
     * syncKeys last set, and a later syncKeys overwrites it in turn.
     */
    public static void syncForRole(int role) {
        CollectionNames.INSTANCE.setCompaniesCollection(companyKeyForRole(role));
        CollectionNames.INSTANCE.setEmployeesCollection(employeeKeyForRole(role));
    }

    // Roles 1, 0 and 4 use the shared collections; every other role uses the personal ones.
    private static String companyKeyForRole(int role) {
        List<Integer> corporateRoles = Arrays.asList(1, 0, 4);
        return corporateRoles.contains(role) ? "companies" : "personalCompanies";
    }

    /**
     * Uses the same role list as companyKeyForRole, so both names switch together: role 2 gives
     * "personalCompanies" and "selfManagedEmployees", and role 4 gives "companies" and
     * "employees".
     */
    private static String employeeKeyForRole(int role) {
        List<Integer> corporateRoles = Arrays.asList(1, 0, 4);
        return corporateRoles.contains(role) ? "employees" : "selfManagedEmployees";
    }

    /**
     * Stored without re-deriving collection names, since only the company and employee references
     * feed syncKeys.
     */
    public static void setUserReference(Context context, String user_reference) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("userReference", user_reference);
        edit.apply();
    }

    public static void setCompanyReference(Context context, String companyReference) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("companyReference", companyReference);
        edit.apply();
        // Runs after apply() so that resolveCompanyKey reads the value just written; both names
        // are recomputed, not only the company one.
        syncKeys(context);
    }

    public static void setEmployeeReference(Context context, String employeeReference) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("employeeReference", employeeReference);
        edit.apply();
        // Same order as setCompanyReference: write first, then derive both collection names.
        syncKeys(context);
    }

    public static void setShiftReference(Context context, String shiftReference) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("shiftReference", shiftReference);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setRole(Context context, Integer role) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // putInt takes an int, so a null role throws NullPointerException while unboxing; the
            // catch below swallows it and no role is stored.
            prefs.edit().putInt("role", role).apply();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void setEmployeeRole(Context context, int employeeRole) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("employeeRole", employeeRole);
            edit.apply();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void setRuleReference(Context context, String ruleReference) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ruleReference", ruleReference);
        edit.apply();
    }

    public static void setEmployeeName(Context context, String nameEmployee) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("nameEmployee", nameEmployee);
        edit.apply();
    }

    /**
     * Reads the stored count through getPointsCount, which is 0 when absent, and writes it back
     * plus one, so the first call stores 1.
     */
    public static void incrementPointsCount(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("counts_points", getPointsCount(context) + 1)
                .apply();
    }

    /**
     * Same read-then-write as incrementPointsCount, applied to the "dont_rate_app" counter.
     */
    public static void incrementDontRateCount(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("dont_rate_app", getDontRateCount(context) + 1)
                .apply();
    }

    /**
     * Writes false over the true that shouldRateApp returns while the key is absent.
     */
    public static void disableRateApp(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("rate_app", false)
                .apply();
    }

    public static void setTutorialCompleted(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("tutorialCompleted", true);
        edit.apply();
    }

    public static void setShowNotifications(Context context, boolean show) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("showNotifications", show);
        edit.apply();
    }

    public static void setNoPoints(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("noPoints", true)
                .apply();
    }

    /**
     * The key starts absent, which isFirstAccess reads as true; this stores false, and clearAll
     * removes it again, which restores the first-access state.
     */
    public static void markFirstAccessDone(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isFirstAccess", false);
        edit.apply();
    }

    public static void setScheduleNotificationFirstTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("scheduleNotificationFirstTime", true);
        edit.apply();
    }

    public static void markDialogVisualized(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("dialogVisualization", true)
                .apply();
    }

    /**
     * Stores wall-clock milliseconds since the epoch; getLastDontRateTime returns 0 until this has
     * run.
     */
    public static void setLastDontRateTime(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong("last_dont_rate", System.currentTimeMillis())
                .apply();
    }

// GETTERS

    public static String getUserReference(Context context) {
        // Returns null when the key is absent but "" when a NullPointerException is caught, so a
        // check for a missing user has to handle both.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString("userReference", null);
        } catch (NullPointerException e) {
            return "";
        }
    }

    public static String getCompanyReference(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString("companyReference", null);
        } catch (NullPointerException e) {
            // The caught exception yields the four-letter text "null", not a null reference;
            // resolveCompanyKey treats it as a stored value and picks "companies".
            return "null";
        }
    }

    public static String getEmployeeReference(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString("employeeReference", null);
        } catch (NullPointerException e) {
            // Falls back to "" here, while an absent key still yields null.
            return "";
        }
    }

    public static String getRuleReference(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString("ruleReference", null);
        } catch (NullPointerException e) {
            // Unlike the other reference getters, both the absent key and the caught exception
            // give null.
            return null;
        }
    }

    /**
     * Default 2 applies both when the key is absent and on NullPointerException. Since 2 is
     * outside roles 1, 0 and 4, passing this default to syncForRole selects the personal
     * collections.
     */
    public static int getEmployeeRole(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("employeeRole", 2);
        } catch (NullPointerException ignored) {
            return 2;
        }
    }

    /**
     * No exception handling here, unlike the other reference getters.
     */
    public static String getShiftReference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("shiftReference", null);
    }

    /**
     * An absent name gives "", not null.
     */
    public static String getEmployeeName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("nameEmployee", "");
    }

    public static Integer getPointsCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("counts_points", 0);
    }

    public static Integer getDontRateCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("dont_rate_app", 0);
    }

    /**
     * Returns true until disableRateApp stores false.
     */
    public static Boolean shouldRateApp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("rate_app", true);
    }

    public static Boolean isTutorialCompleted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("tutorialCompleted", false);
    }

    /**
     * Returns true until setShowNotifications stores a value.
     */
    public static Boolean shouldShowNotifications(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("showNotifications", true);
    }

    public static Boolean hasNoPoints(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("noPoints", false);
    }

    public static Boolean isFirstAccess(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("isFirstAccess", true);
    }

    public static Boolean isScheduleNotificationFirstTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("scheduleNotificationFirstTime", false);
    }

    public static Boolean isDialogVisualized(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("dialogVisualization", false);
    }

    public static Long getLastDontRateTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("last_dont_rate", 0L);
    }
}
