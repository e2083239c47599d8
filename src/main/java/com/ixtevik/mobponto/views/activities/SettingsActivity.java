/*
 * Shows a week of work schedule and a toggle for an employee's needPoint flag. Each onResume
 * subscribes to the shift and employee documents, whose paths come from AppPreferences, and sets
 * up the toolbar; onPause removes both subscriptions. When a shift arrives, buildDayList turns it
 * into seven DaySettings rows, one per weekday, for a RecyclerView adapter that also receives the
 * role from the launching intent. Flipping the switch writes the inverted flag to the loaded
 * employee and saves it.
 */
package com.ixtevik.mobponto.views.activities;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.ListenerRegistration;
import com.ixtevik.mobponto.R;
import com.ixtevik.mobponto.AppResources;
import com.ixtevik.mobponto.adapter.DaySettingsAdapter;
import com.ixtevik.mobponto.data.firestore.EmployeeRepository;
import com.ixtevik.mobponto.data.firestore.ResultCallback;
import com.ixtevik.mobponto.data.firestore.ShiftRepository;
import com.ixtevik.mobponto.models.DaySettings;
import com.ixtevik.mobponto.models.Employee;
import com.ixtevik.mobponto.models.WorkDay;
import com.ixtevik.mobponto.models.WorkSchedule;
import com.ixtevik.mobponto.preferences.AppPreferences;
import com.ixtevik.mobponto.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SettingsActivity extends BaseActivity {
    /**
     * The default 2 is also the fallback when the intent carries no "role" extra.
     */
    private int role = 2;
    private WorkSchedule shift;
    /**
     * Holds the latest snapshot each listener delivered; null until the first result.
     */
    private Employee employee;
    private HashMap viewCache;
    private EmployeeRepository employeeLoader = new EmployeeRepository();
    /**
     * Both registrations are kept so onPause can remove them; onPause expects onResume to have set
     * them.
     */
    private ListenerRegistration employeeRegistration;
    private ListenerRegistration shiftRegistration;

    @Override
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View cachedView = (View) viewCache.get(id);
        if (cachedView == null) {
            cachedView = findViewById(id);
            viewCache.put(id, cachedView);
        }
        return cachedView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    private void loadEmployee() {
        DocumentReference reference = employeeLoader.getFirestore()
                .document(AppPreferences.getEmployeeReference(this));
        // Each non-null employee replaces the field and enables the switch. Because setChecked
        // fires the listener set in onCreate when the state changes, a loaded value can trigger a
        // save: needPoint true on a checked switch unchecks it, and the listener saves needPoint
        // true.
        employeeRegistration = employeeLoader.fetchByReference(reference, new ResultCallback<Employee>() {
            @Override
            public void onResult(Employee result) {
                if (result != null) {
                    employee = result;
                    findView(AppResources.ViewIds.needPointSwitch).setEnabled(true);
                    Boolean needPoint = result.getNeedPoint();
                    if (needPoint != null) {
                        // The switch shows the inverse of the needPoint flag
                        ((Switch) findView(AppResources.ViewIds.needPointSwitch)).setChecked(!needPoint);
                    }
                }
            }
        });
    }

    private void loadShift() {
        // The dialog is indeterminate and not cancelable. It is dismissed on the first callback,
        // and later callbacks dismiss it again.
        final ProgressDialog progress = ProgressDialog.show(this, "",
                getString(R.string.loading_shift), true, false);
        ShiftRepository shiftLoader = new ShiftRepository(this);
        DocumentReference schedule = shiftLoader.getFirestore()
                .document(AppPreferences.getShiftReference(this));
        shiftRegistration = shiftLoader.listenToDocument(schedule, new ResultCallback<WorkSchedule>() {
            @Override
            public void onResult(WorkSchedule result) {
                progress.dismiss();
                // A null result clears shift and leaves the current list as it is.
                shift = result;
                if (shift != null) {
                    buildDayList();
                }
            }
        });
    }

    /**
     * Each call builds a new layout manager, list and adapter from the current shift.
     */
    private void buildDayList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView) findView(AppResources.ViewIds.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<DaySettings> items = new ArrayList<>();
        // i runs from 1 to 7 and is matched against WorkDay.getWeekDay. The names array is read at
        // i - 1, so it needs at least 7 entries.
        for (int i = 1; i <= 7; i++) {
            DaySettings item = new DaySettings();
            Resources resources = getResources();
            String[] dayNames;
            String dayOfWeek;
            if (resources != null && (dayNames = resources.getStringArray(R.array.semana_settings)) != null) {
                dayOfWeek = dayNames[i - 1];
            } else {
                dayOfWeek = null;
            }
            item.setDayOfWeek(dayOfWeek);
            item.setWeekDay(i);
            if (shift != null) {
                List<WorkDay> workDays = shift.getWorkDays();
                if (workDays != null) {
                    // If several work days share the same weekday, the last one in the list sets
                    // the row.
                    for (WorkDay workDay : workDays) {
                        Integer weekDay = workDay.getWeekDay();
                        if (weekDay != null && i == weekDay.intValue()) {
                            item.setPeriod(workDay.getPeriodOfWork());
                            item.setWorkShift(getString(R.string.label_shift)
                                    + TimeUtils.Companion.formatMinutes(workDay.getMinutesToWork()));
                            item.setPeriods(workDay.getPeriods());
                            item.setWorkDay(true);
                        }
                    }
                }
            }
            // The day-off pass runs after the work-day pass, so a weekday in both lists ends as a
            // day off. For example, weekday 3 in both shows the zero-hours label, workDay false
            // and the day-off entry's periods.
            if (shift != null) {
                List<WorkDay> workDays = shift.getDayOffs();
                if (workDays != null) {
                    for (WorkDay workDay : workDays) {
                        Integer weekDay = workDay.getWeekDay();
                        if (weekDay != null && i == weekDay.intValue()) {
                            item.setPeriod(getString(R.string.label_zero_hours));
                            item.setWorkShift(getString(R.string.label_dayoff));
                            item.setWorkDay(false);
                            item.setPeriods(workDay.getPeriods());
                        }
                    }
                }
            }
            items.add(item);
        }
        DaySettingsAdapter adapter = new DaySettingsAdapter(this, items, role, shift);
        recyclerView.setAdapter(adapter);
    }

    private void setupToolbar() {
        // The title is cleared and the up arrow is shown; BaseActivity handles the home tap by
        // finishing.
        setSupportActionBar((Toolbar) findView(AppResources.ViewIds.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("");
        }
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        role = getIntent().getIntExtra("role", 2);
        // Roles 0, 1 and 4 hide the freelancer section; any other role, including the default 2,
        // keeps it.
        if (role == 0 || role == 4 || role == 1) {
            findView(AppResources.ViewIds.freelancerLayout).setVisibility(View.GONE);
        }
        ((Switch) findView(AppResources.ViewIds.needPointSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton it, boolean checked) {
                if (employee != null) {
                    // The switch shows the inverse, so checked stores needPoint false. Nothing is
                    // saved before an employee has loaded.
                    employee.setNeedPoint(!checked);
                }
                if (employee != null) {
                    employeeLoader.save(employee);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume, so every resume opens new listeners (removed at pause), a new
        // fetch and a new dialog.
        loadShift();
        loadEmployee();
        setupToolbar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both listeners stop here; the next onResume replaces them with new ones.
        shiftRegistration.remove();
        employeeRegistration.remove();
    }
}
