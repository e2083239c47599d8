/*
 * Checks that AppPreferences keeps the process-wide CollectionNames in step with the employee role
 * and with the stored company and employee references. It also checks that after a restart the
 * app's start restores the self-managed names from the stored session before any write. Every test
 * writes to CollectionNames.INSTANCE, so its names carry from one call to the next and each
 * assertion depends on the calls just before it.
 */
package com.ixtevik.mobponto.preferences;

import static com.ixtevik.mobponto.testing.HistorySeed.await;
import static com.ixtevik.mobponto.testing.HistorySeed.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.data.firestore.CollectionNames;
import com.ixtevik.mobponto.testing.HistorySeed;
import com.ixtevik.mobponto.views.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void companyRolesUseSharedCollectionsAndOthersPersonalOnes() {
        // Roles 0, 1 and 4 map to the shared collections; each call overwrites the names, so the
        // loop checks every role on its own.
        for (int role : new int[]{0, 1, 4}) {
            AppPreferences.syncForRole(role);
            assertEquals("companies", CollectionNames.INSTANCE.getCompaniesCollection());
            assertEquals("employees", CollectionNames.INSTANCE.getEmployeesCollection());
        }
        for (int role : new int[]{2, 3}) {
            AppPreferences.syncForRole(role);
            assertEquals("personalCompanies", CollectionNames.INSTANCE.getCompaniesCollection());
            assertEquals("selfManagedEmployees", CollectionNames.INSTANCE.getEmployeesCollection());
        }
    }

    @Test
    public void storedReferencesPickTheCollectionsAndClearingResetsThem() {
        // The collection name follows the first segment of the stored path.
        AppPreferences.setCompanyReference(context, "personalCompanies/abc");
        AppPreferences.setEmployeeReference(context, "selfManagedEmployees/e1");
        assertEquals("personalCompanies", CollectionNames.INSTANCE.getCompaniesCollection());
        assertEquals("selfManagedEmployees", CollectionNames.INSTANCE.getEmployeesCollection());

        // Changing the company reference moves only the companies name; the employees name keeps
        // the value set above.
        AppPreferences.setCompanyReference(context, "companies/xyz");
        assertEquals("companies", CollectionNames.INSTANCE.getCompaniesCollection());
        assertEquals("selfManagedEmployees", CollectionNames.INSTANCE.getEmployeesCollection());

        AppPreferences.clearAll(context);
        AppPreferences.setEmployeeReference(context, null);
        // After both calls the two names are back to the shared ones.
        assertEquals("companies", CollectionNames.INSTANCE.getCompaniesCollection());
        assertEquals("employees", CollectionNames.INSTANCE.getEmployeesCollection());
    }

    @Test
    public void aRestartWithAStoredSessionSavesInTheSelfManagedCollection() throws Exception {
        HistorySeed.signUp(context, 2);
        // a new process: the collection names as they start, then the app's start
        CollectionNames.INSTANCE.setCompaniesCollection("companies");
        CollectionNames.INSTANCE.setEmployeesCollection("employees");
        RuntimeEnvironment.getApplication().onCreate();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class).putExtra("role", 2)).setup().get();
        Switch freelancer = settings.findViewById(R.id.needPointSwitch);
        idleUntil(freelancer::isEnabled);
        freelancer.performClick();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Polls until the employee document at the stored reference has needPoint false.
        idleUntil(() -> Boolean.FALSE.equals(await(db.document(AppPreferences.getEmployeeReference(context)).get()).get("needPoint")));
        // The shared collection stays empty, so the write went to the self-managed one.
        assertEquals(0, await(db.collection("employees").get()).size());
    }
}
