package com.ixtevik.mobponto.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixtevik.mobponto.data.firestore.CollectionNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void companyRolesUseSharedCollectionsAndOthersPersonalOnes() {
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
        AppPreferences.setCompanyReference(context, "personalCompanies/abc");
        AppPreferences.setEmployeeReference(context, "selfManagedEmployees/e1");
        assertEquals("personalCompanies", CollectionNames.INSTANCE.getCompaniesCollection());
        assertEquals("selfManagedEmployees", CollectionNames.INSTANCE.getEmployeesCollection());

        AppPreferences.setCompanyReference(context, "companies/xyz");
        assertEquals("companies", CollectionNames.INSTANCE.getCompaniesCollection());
        assertEquals("selfManagedEmployees", CollectionNames.INSTANCE.getEmployeesCollection());

        AppPreferences.clearAll(context);
        AppPreferences.setEmployeeReference(context, null);
        assertEquals("companies", CollectionNames.INSTANCE.getCompaniesCollection());
        assertEquals("employees", CollectionNames.INSTANCE.getEmployeesCollection());
    }
}
