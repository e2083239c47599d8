/*
 * Builds a settings list whose entries depend on the employee's role, and lets a user with several
 * jobs switch between their employee accounts. onViewCreated first looks up the role from the
 * stored rule document, then falls back to the stored role. It then fills the menu, adjusts the
 * bottom navigation and binds SettingsAdapter. Each onResume calls loadJobs, which fetches the
 * user and, for more than one job, loads each employee and its company into switchableAccounts.
 * Choosing an account saves the user's configuration, rewrites the stored references, replaces
 * this fragment with a new one and recreates the activity.
 */
package com.ixtevik.mobponto.views.callbacks

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.DocumentReference
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.adapter.SettingsAdapter
import com.ixtevik.mobponto.adapter.SwitchAccountAdapter
import com.ixtevik.mobponto.data.firestore.EmployeeRepository
import com.ixtevik.mobponto.data.firestore.FirestoreRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.data.firestore.RulesRepository
import com.ixtevik.mobponto.data.firestore.UserRepository
import com.ixtevik.mobponto.dto.SwitchAccountDTO
import com.ixtevik.mobponto.helpers.ViewUtils
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.SettingsMenuItem
import com.ixtevik.mobponto.models.Rule
import com.ixtevik.mobponto.models.UserProfile
import com.ixtevik.mobponto.preferences.AppPreferences
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ListHolder
import com.orhanobut.dialogplus.OnItemClickListener
import kotlinx.android.synthetic.main.fragment_more_settings.*
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.withContext
import java.util.ArrayList
import java.util.HashMap

class MoreSettingsFragment : Fragment(), Callback {
    /**
     * Filled once in onViewCreated and handed to SettingsAdapter, so entries depend on the role
     * resolved at that point.
     */
    private val menuItems = ArrayList<SettingsMenuItem>()
    /**
     * Stays null until the rule document or the stored role supplies it, and is compared against
     * the values 0 to 4 when the menu is built.
     */
    private var role: Int? = null
    private val userService = UserRepository()
    private val employeeService = EmployeeRepository()
    private val companyService = FirestoreRepository()
    /**
     * Filled asynchronously by EmployeeLoader and CompanyCallback; entries arrive in whatever
     * order their fetches complete.
     */
    private val switchableAccounts = ArrayList<SwitchAccountDTO>()
    /**
     * Expected number of switchable accounts: set from the job count, then lowered by one for each
     * employee that fails to load.
     */
    private var jobCount = 0
    private var bottomNavigation: BottomNavigationView? = null
    /**
     * Assigned inside the coroutine in onViewCreated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ruleService: RulesRepository
    private var companyRef: DocumentReference? = null
    /**
     * Captured when the options menu is inflated; loadJobs makes it visible once the user has more
     * than one job.
     */
    private var switchMenuItem: MenuItem? = null

    override fun onResume() {
        super.onResume()
        // Reloads the job list on every resume, so the switchable accounts reflect the latest user
        // document.
        loadJobs()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_more_settings, container, false)
        val toolbar: Toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).setTitle("")
        // Without this flag onCreateOptionsMenu is not called and the switch-account item never
        // exists.
        setHasOptionsMenu(true)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first keeps items from the activity or earlier fragments out of this toolbar's
        // menu.
        menu?.clear()
        inflater?.inflate(R.menu.switch_account, menu)
        switchMenuItem = menu?.findItem(R.id.menu_switch)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomNavigation = activity?.findViewById(R.id.navigation)
        // The coroutine body runs on the main thread; only the blocking Tasks.await is moved to
        // Dispatchers.IO.
        launch(UI) {
            val context = this@MoreSettingsFragment.context
            ruleService = RulesRepository(context)
            val employeeRef = AppPreferences.getRuleReference(context)
            if (employeeRef != null) {
                companyRef = ruleService.firestore.document(employeeRef)
                // The fetch task is awaited before the role is checked; a failed wait is only
                // printed, and the fallback below then applies.
                val ref = ruleService.fetchDocument(companyRef!!, RoleCallback())
                try {
                    withContext(Dispatchers.IO) {
                        Tasks.await(ref)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Without a rule role (none stored, the read failed or it has no role) the stored role is used
            if (role == null) role = AppPreferences.getEmployeeRole(context)

            try {
                // The third argument is an item id: some entries use plain numbers, others menu
                // resource ids. For example, role 2 yields eight entries, from profile through
                // logout, while role 0 yields five: profile, information, holidays, visualization
                // and logout.
                menuItems.add(SettingsMenuItem(R.drawable.account_outline_black, getString(R.string.title_profile), 0))
                if (role == 2 || role == 3) {
                    menuItems.add(SettingsMenuItem(R.drawable.ic_alarm_check_black, getString(R.string.title_clock_balance), 3))
                }

                if (role == 2 || role == 3) {
                    menuItems.add(SettingsMenuItem(R.drawable.ic_stethoscope, getString(R.string.lancar_falta), R.id.menu_allowance))
                }

                if(role == 0 || role == 4 || role == 1) {
                    menuItems.add(SettingsMenuItem(R.drawable.ic_information_black, getString(R.string.information), R.id.menu_information))
                }

                if(role == 2 || role == 3) {
                    menuItems.add(SettingsMenuItem(R.drawable.ic_settings_black, getString(R.string.settings), R.id.menu_settings))
                }

                menuItems.add(SettingsMenuItem(R.drawable.ic_outline_beach_access_24px, getString(R.string.list_holidays), R.id.menu_list_holidays))

                menuItems.add(SettingsMenuItem(R.drawable.ic_outline_toggle_on_24px, getString(R.string.config_visualization), 2))

                if(role == 2) {
                    menuItems.add(SettingsMenuItem(R.drawable.ic_outline_business_center_24px, "PontoGO para sua empresa", 4))
                }

                menuItems.add(SettingsMenuItem(R.drawable.ic_logout, getString(R.string.logout), 1))

                // Only roles 0, 1 and 4 keep the requests tab in the bottom navigation
                if(role != null && role != 0 && role != 4 && role != 1) {
                    bottomNavigation?.menu?.removeItem(R.id.navigation_requests)
                }
                else if(role == 0 || role == 4 || role == 1) {
                    // The size check keeps the requests tab from being added twice. More settings
                    // is removed and re-added so it stays last: a three-item bar becomes four,
                    // with requests before more settings.
                    val size = bottomNavigation?.menu?.size()
                    if(size != null && size < 4) {
                        bottomNavigation?.menu?.removeItem(R.id.navigation_more_settings)
                        bottomNavigation?.menu?.add(Menu.NONE, R.id.navigation_requests, Menu.NONE, getString(R.string.title_requests))?.setIcon(R.drawable.ic_outline_file_copy_24px)

                        bottomNavigation?.menu?.add(Menu.NONE, R.id.navigation_more_settings, Menu.NONE, getString(R.string.title_more_settings))?.setIcon(R.drawable.ic_dots_horizontal)
                    }
                }

                val activity = activity
                activity?.runOnUiThread {
                    progressBar.visibility = View.GONE

                    // role is set here: from the rule, or else the stored role.
                    val adapter = SettingsAdapter(activity, menuItems, role!!)
                    adapter.setListener(this@MoreSettingsFragment)

                    val layoutManager = LinearLayoutManager(activity)
                    recyclerView.layoutManager = layoutManager
                    recyclerView.adapter = adapter
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menu_switch -> {
                // Opens the dialog only once every expected account has arrived. For example, with
                // 3 jobs and one failed employee, jobCount drops to 2 and two loaded accounts
                // suffice. The click is consumed even when no dialog opens.
                if(switchableAccounts.size > 0 && switchableAccounts.size == jobCount) {
                    showAccountDialog()
                }

                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Shows the progress bar; the safe call covers the case where the view is no longer present.
     */
    override fun onComplete() {
        progressBar?.let {
            ViewUtils.show(it)
        }
    }

    private fun loadJobs() {
        // Clearing stops repeated resumes from adding the same accounts again.
        switchableAccounts.clear()
        val uid = AppPreferences.getUserReference(activity)
        val userReference = userService.firestore.document(uid)
        userService.fetchUser(userReference, object : ResultCallback<UserProfile> {
            override fun onResult(result: UserProfile?) {
                if (result != null) {
                    val jobs = result.jobs
                    if (jobs != null) {
                        // With zero or one job the switch item is left as it is and no employees
                        // are loaded.
                        if (jobs.size > 1) {
                            switchMenuItem?.isVisible = true
                            loadEmployees(jobs, result)
                            // The loads above are asynchronous, so this count is in place before
                            // their callbacks compare against it.
                            jobCount = jobs.size
                        }
                    }
                }
            }
        })
    }

    private fun loadEmployees(jobs: List<DocumentReference>, user: UserProfile) {
        for (job in jobs) {
            employeeService.fetchDocument(job, EmployeeLoader(job, user))
        }
    }

    private fun showAccountDialog() {
        val activity = activity
        if (activity != null) {
            val context: Context = activity
            val employeeRef = AppPreferences.getEmployeeReference(context)

            for (account in switchableAccounts) {
                val id = account.employeeRef?.path ?: ""
                // Only the account whose employee path equals the stored employee reference is
                // marked selected; the others get null.
                account.selected = if (id == employeeRef) true else null
            }

            val adapter = SwitchAccountAdapter(context, switchableAccounts)
            val dialog = DialogPlus.newDialog(context)
            dialog.setAdapter(adapter)
            dialog.setContentHolder(ListHolder())
            dialog.setOnItemClickListener(SwitchAccountListener(activity, this))
            dialog.setGravity(Gravity.TOP)
            dialog.setExpanded(true)
            dialog.create().show()
        }
    }

    /**
     * Writes every reference the next fragment and activity read, so they start from the chosen
     * account.
     */
    private fun applyAccount(uid: String, employeePath: String, employeeRecord: SwitchAccountDTO) {
        AppPreferences.setUserReference(context, uid)
        AppPreferences.setCompanyReference(context, employeeRecord.employee?.company?.path)
        AppPreferences.setEmployeeReference(context, employeePath)
        // Takes the first allocation's shift, or none if the employee has no allocations.
        val shiftPath = employeeRecord.employee?.allocations?.firstOrNull()?.shift?.path
        AppPreferences.setShiftReference(context, shiftPath)
        val rulePath = employeeRecord.employee?.rule?.path
        AppPreferences.setRuleReference(context, rulePath)
        // The stored role is overwritten only when the employee record carries one.
        employeeRecord.employee?.role?.let { AppPreferences.setEmployeeRole(context, it) }

        val ft = fragmentManager?.beginTransaction()
        // A fresh instance rebuilds its menu from the preferences written above.
        ft?.replace(R.id.content, MoreSettingsFragment())?.commit()
    }

    /**
     * Handles a tap in this order: close the dialog, save the user's current-employee index, apply
     * the account, recreate the activity.
     */
    private class SwitchAccountListener(private val activity: FragmentActivity, private val fragment: MoreSettingsFragment) : OnItemClickListener {

        override fun onItemClick(dialog: DialogPlus, item: Any?, view: View?, position: Int) {
            dialog.dismiss()
            val employeeRecord = item as SwitchAccountDTO
            // Builds the user's document path from its id, in the form users/ followed by the id.
            val uid = "users/" + employeeRecord.user?.id
            val employeePath = employeeRecord.employeeRef?.path ?: ""
            val user = employeeRecord.user
            if (user != null) {
                // The index is the selected job's position in the user's jobs: with jobs a, b, c,
                // picking b gives 1. It is -1 if the reference is not in the list, and 0 only when
                // jobs is null.
                val currentEmployee = user.jobs?.indexOf(employeeRecord.employeeRef) ?: 0
                // A new map with currentEmployee set replaces the configuration before the user is
                // saved.
                val newConfig = HashMap(user.configuration)
                newConfig["currentEmployee"] = currentEmployee
                user.configuration = newConfig
                fragment.userService.saveUser(user)
            }
            fragment.applyAccount(uid, employeePath, employeeRecord)
            activity.recreate()
        }
    }

    /**
     * A rule that carries a role replaces the fragment's role and is stored under both preference
     * keys. A rule without one leaves everything unchanged.
     */
    private inner class RoleCallback: ResultCallback<Rule> {
        override fun onResult(item: Rule?) {
            val ruleRole = item?.role
            if(ruleRole != null) {
                role = ruleRole
                AppPreferences.setEmployeeRole(activity, ruleRole)
                AppPreferences.setRole(context, ruleRole)
            }
        }
    }

    /**
     * Adds the record with its company attached only when the company loads; a null company leaves
     * the record out of the list.
     */
    private inner class CompanyCallback(private val record: SwitchAccountDTO): ResultCallback<Company?> {
        override fun onResult(item: Company?) {
            if(item != null) {
                record.company = item
                switchableAccounts.add(record)
            }
        }
    }

    /**
     * Turns one job reference into a switchable account. A loaded employee is added either
     * directly or after its company loads. A missing employee lowers the expected count instead.
     */
    private inner class EmployeeLoader(private val employeeRef: DocumentReference, private val user: UserProfile): ResultCallback<Employee> {
        override fun onResult(result: Employee?) {
            if (result != null) {
                val employeeRecord = SwitchAccountDTO()
                employeeRecord.user = user
                employeeRecord.employee = result
                employeeRecord.employeeRef = employeeRef
                val companyRef = result.company
                if(companyRef != null) {
                    val task = companyService.loadItem(companyRef, CompanyCallback(employeeRecord))
                    // When loadItem returns no task, the record is added at once without a
                    // company.
                    if (task == null) {
                        switchableAccounts.add(employeeRecord)
                    }
                }
                else {
                    switchableAccounts.add(employeeRecord)
                }
            }
            else {
                // An employee that could not be loaded is no longer expected among the switchable accounts
                jobCount--
            }
        }
    }
}
