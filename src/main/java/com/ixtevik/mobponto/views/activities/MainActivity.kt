/*
 * The main screen after sign-in: it hosts the bottom-navigation fragments, reads invite deep links
 * and links an invited job to the signed-in user, and can block the app behind a dialog when a
 * remote flag is on. onCreate reads an Invite extra, sets up navigation and remote config, shows
 * HomeFragment and starts loading the user's jobs. Each job's employee and company are read
 * asynchronously into employeeItems; after the last read, the remote flag decides between a
 * blocking job-selection dialog and a company check that may show an update dialog. onResume
 * parses a dynamic link off the main thread, which fills inviteParams, hasAccount and
 * shouldSignUp, and then redirectIfNeeded uses those fields to send a signed-out user to sign-up
 * or sign-in, or to link the invited job. Session state lives in AppPreferences; a job picked in
 * the dialog is written there and the activity is recreated.
 */
package com.ixtevik.mobponto.views.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.AppResources
import com.ixtevik.mobponto.adapter.SwitchAccountAdapter
import com.ixtevik.mobponto.auth.AuthManager
import com.ixtevik.mobponto.auth.ResultListener
import com.ixtevik.mobponto.data.firestore.EmployeeRepository
import com.ixtevik.mobponto.data.firestore.FirestoreRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.data.firestore.UserRepository
import com.ixtevik.mobponto.dto.SwitchAccountDTO
import com.ixtevik.mobponto.helpers.RateDialogs
import com.ixtevik.mobponto.helpers.UserMapper
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.Invite
import com.ixtevik.mobponto.models.UserProfile
import com.ixtevik.mobponto.preferences.AppPreferences
import com.ixtevik.mobponto.reminders.NotificationScheduler
import com.ixtevik.mobponto.utils.parseQuery
import com.ixtevik.mobponto.views.balance.HistoryFragment
import com.ixtevik.mobponto.views.balance.HomeFragment
import com.ixtevik.mobponto.views.balance.RequestsFragment
import com.ixtevik.mobponto.views.callbacks.MoreSettingsFragment

import java.net.URL
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.withContext

class MainActivity : BaseActivity() {

    /**
     * Set by parseInviteLink when the invite email already has sign-in methods; redirectIfNeeded
     * then sends a signed-out user to SignInActivity instead of returning false.
     */
    private var hasAccount: Boolean = false
    /**
     * Set by parseInviteLink when the invite email has an empty list of sign-in methods;
     * redirectIfNeeded checks it before hasAccount, so it takes precedence.
     */
    private var shouldSignUp = false
    /**
     * Query parameters of the dynamic link, parsed in parseInviteLink; stays null when there is no
     * link or the parse throws.
     */
    private var inviteParams: Map<String, String>? = null
    /**
     * Invite passed as the "invite" intent extra; when present, redirectIfNeeded links its job
     * directly and never compares emails.
     */
    private var invite: Invite? = null
    /**
     * Holds only the account-mismatch dialog, so that onStop can dismiss it.
     */
    private var dialog: AlertDialog? = null
    private var emailMatched: Boolean = false
    private val employeeRepository = EmployeeRepository()
    private val companyRepository = FirestoreRepository()
    /**
     * One entry per job whose employee (and company, if it has one) loaded; spinner positions in
     * the selection dialog index straight into this list.
     */
    private val employeeItems: MutableList<SwitchAccountDTO> = mutableListOf()
    /**
     * Read once, when the activity instance is constructed.
     */
    private val currentUser = FirebaseAuth.getInstance().currentUser
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    private val userRepository = UserRepository()

    /**
     * Failure listener that only prints the stack trace; used for the company read in loadCompany.
     */
    private object ExceptionLogger : OnFailureListener {
        override fun onFailure(exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Clears all preferences and then marks the tutorial as completed again, so the next launch
     * skips the tutorial; the clear flags leave SignInActivity as the only activity in a fresh
     * task.
     */
    private fun logout(context: Context) {
        AppPreferences.clearAll(context)
        AppPreferences.setTutorialCompleted(context)
        FirebaseAuth.getInstance().signOut()
        val intent = Intent(context, SignInActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * The rating prompt replaces leaving only when both RateDialogs and the stored preference
     * agree; in that case the activity stays open.
     */
    override fun onBackPressed() {
        var shouldRate: Boolean = RateDialogs.shouldAskForRating(this)
        if (shouldRate) {
            shouldRate = AppPreferences.shouldRateApp(this)
            if (shouldRate) {
                RateDialogs.showRateIfNeeded(this)
                return
            }
        }
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        if (intent != null) {
            val serializableExtra = intent.getSerializableExtra("invite")
            if (serializableExtra != null) {
                // The extra must be an Invite; any other serializable under this key makes the
                // cast throw.
                invite = serializableExtra as Invite
            }
        }
        findViewById<BottomNavigationView>(AppResources.ViewIds.navigation)!!.setOnNavigationItemSelectedListener(navigationListener)
        // The Requests tab is kept only for stored roles 0, 4 and 1; onResume checks the same set
        // before jumping to it.
        if (AppPreferences.getEmployeeRole(this) !in arrayOf(0, 4, 1)) findViewById<BottomNavigationView>(AppResources.ViewIds.navigation)!!.menu.removeItem(R.id.navigation_requests)
        // Defaults are set here before any job loads, so isAppBlocked always has a value even if
        // the fetch has not been activated yet.
        setupRemoteConfig()
        supportFragmentManager.beginTransaction().replace(R.id.content, HomeFragment()).commit()
        loadUserJobs()
    }

    /**
     * Replacing the intent lets the onResume that follows read the new extras and dynamic link
     * instead of the launching ones.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    private fun dismissDialog(alertDialog: AlertDialog) {
        alertDialog.dismiss()
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        val userRole = AppPreferences.getEmployeeRole(this)
        // A request can be signalled either by a true "EXTRA_OPEN_REQUEST" boolean or just by the
        // presence of an "openRequests" key.
        val isRequest = intent != null && intent.getBooleanExtra("EXTRA_OPEN_REQUEST", false) || (intent?.extras?.containsKey("openRequests") == true)
        if (isRequest && userRole in arrayOf(0, 4, 1)) {
            // Selecting the item is posted to the view's queue; setting selectedItemId fires
            // navigationListener, which swaps in RequestsFragment.
            findViewById<BottomNavigationView>(AppResources.ViewIds.navigation)!!.post {
                findViewById<BottomNavigationView>(AppResources.ViewIds.navigation)!!.selectedItemId = R.id.navigation_requests
            }
        }
        // parseInviteLink blocks on Tasks.await for up to 5 seconds per call, so it runs on the IO
        // dispatcher; redirectIfNeeded and the rest then continue on the UI thread with the fields
        // it set.
        launch(UI) {
            withContext(Dispatchers.IO) {
                parseInviteLink()
            }
            val redirect = redirectIfNeeded()
            if (redirect) {
                return@launch
            }
            // An unfinished tutorial starts TutorialActivity and falls through to the finish at
            // the end of the coroutine.
            if (!AppPreferences.isTutorialCompleted(this@MainActivity)) {
                startActivity(Intent(this@MainActivity, TutorialActivity::class.java))
            } else {
                val userReference = AppPreferences.getUserReference(this@MainActivity)
                // With a stored user reference the activity stays open: the notification token is
                // registered and the first-time reminder scheduling is checked.
                if (userReference != null) {
                    if (currentUser != null) {
                        val userRepository = UserRepository()
                        userRepository.registerNotificationToken(currentUser)
                    }

                    val isScheduleNotificationFirstTime = AppPreferences.isScheduleNotificationFirstTime(this@MainActivity)
                    // scheduleDay runs only while the stored flag reads false; the flag is written
                    // first so later resumes skip scheduling.
                    if (!isScheduleNotificationFirstTime) {
                        AppPreferences.setScheduleNotificationFirstTime(this@MainActivity)
                        val notificationScheduler = NotificationScheduler()
                        notificationScheduler.scheduleDay(this@MainActivity,
                                Calendar.getInstance())
                    }
                    return@launch
                } else {
                    // No stored user and no redirect taken: hand over to SignInForActivity and
                    // close this screen.
                    startActivity(Intent(this@MainActivity, SignInForActivity::class.java))
                    finish()
                    return@launch
                }
            }
            finish()
        }
    }

    /**
     * Writes the chosen job as the active session; the shift comes from the employee's first
     * allocation only, and a null role leaves the previously stored role untouched.
     */
    private fun saveSessionPreferences(userRef: String, employeeRef: String, item: SwitchAccountDTO) {
        AppPreferences.setUserReference(this, userRef)
        AppPreferences.setCompanyReference(this, item.employee?.company?.path)
        AppPreferences.setEmployeeReference(this, employeeRef)
        AppPreferences.setShiftReference(this, item.employee?.allocations?.firstOrNull()?.shift?.path)
        AppPreferences.setRuleReference(this, item.employee?.rule?.path)
        item.employee?.role?.let { AppPreferences.setEmployeeRole(this, it) }
    }

    /**
     * Fetches every job's employee, then that employee's company, collecting entries in completion
     * order rather than job order; the block check runs exactly once, when the last job has
     * reported back and at least one employee was found. Example: three jobs, one with a null
     * employee, make pending go 3, 2, 1, 0, and the check runs on the final report. An empty list
     * starts no reads, so the check never runs.
     */
    private fun loadEmployeesFromJobs(jobs: List<DocumentReference>, user: UserProfile) {
        // Jobs whose employee and company reads are still pending; the block check runs once, after the last
        var pending = jobs.size
        var employeeLoaded = false
        fun onJobLoaded() {
            // Pre-decrementing means the job that takes pending to zero runs the check; if every
            // employee was null, employeeLoaded stays false and nothing happens.
            if (--pending > 0 || !employeeLoaded) return
            val companyReference = AppPreferences.getCompanyReference(this@MainActivity)
            // Nothing is shown unless the stored company reference contains "companies".
            if (companyReference != null && companyReference.contains("companies")) {
                if (isAppBlocked()) {
                    // The dialog is posted with a 500 ms delay through a Handler bound to the
                    // calling thread, and receives the total job count, which controls whether the
                    // spinner is shown.
                    Handler().postDelayed({ showEmployeeSelectionDialog(jobs.size) }, 500)
                } else {
                    loadCompany()
                }
            }
        }
        for (jobRef in jobs) {
            employeeRepository.fetchDocument(jobRef, object : ResultCallback<Employee> {
                override fun onResult(result: Employee?) {
                    // A missing employee still counts toward pending, so the check is not held
                    // back by it.
                    if (result == null) return onJobLoaded()
                    employeeLoaded = true

                    val item = SwitchAccountDTO().apply {
                        this.user = user
                        employee = result
                        employeeRef = jobRef
                    }

                    val companyRef = result.company
                    if (companyRef != null) {
                        val docRef = companyRepository.loadItem(companyRef, object : ResultCallback<Company?> {
                            override fun onResult(company: Company?) {
                                // An entry whose company reads as null is never added, so it
                                // cannot be chosen in the dialog.
                                if (company != null) {
                                    item.company = company
                                    employeeItems.add(item)
                                }
                            }
                        })
                        // Fires on completion whether the company read succeeded or failed, so a
                        // failed read still counts down pending.
                        docRef.addOnCompleteListener { onJobLoaded() }
                        if (docRef == null) employeeItems.add(item)
                    } else {
                        // An employee with no company reference is kept without a company and
                        // counted at once.
                        employeeItems.add(item)
                        onJobLoaded()
                    }
                }
            })
        }
    }

    /**
     * Only a stored Boolean true counts; a missing field or any other value gives false.
     */
    private fun readIsCompany(snapshot: DocumentSnapshot): Boolean = snapshot.get("isCompany") == true

    /**
     * Same cleanup as logout, but without starting SignInActivity, because the caller starts its
     * own redirect.
     */
    private fun logoutWithoutSignIn(context: Context) {
        AppPreferences.clearAll(context)
        AppPreferences.setTutorialCompleted(context)
        FirebaseAuth.getInstance().signOut()
    }

    private fun showAlreadyLinkedDialog(company: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.dialog_already_linked_title))
        builder.setMessage(getString(R.string.dialog_account_already_linked) + " " + company)
        builder.setPositiveButton(getString(R.string.dialog_config_positive), null)
        builder.create().show()
    }

    private fun showLinkedSuccessDialog(company: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.dialog_already_linked_title))
        builder.setMessage(getString(R.string.dialog_account_successfully_linked) + " " + company)
        builder.setPositiveButton(getString(R.string.dialog_config_positive), null)
        builder.create().show()
    }

    /**
     * Shows the blocking dialog and recreates the activity with whatever job is picked. The
     * description text depends on how many entries loaded, while spinner visibility depends on
     * count, the total number of jobs. The dismiss listener re-shows the dialog, so dismissing it
     * (including through the download button) brings it straight back; only a selection, which
     * clears that listener, or logout leaves it.
     */
    private fun showEmployeeSelectionDialog(count: Int) {
        val view = layoutInflater.inflate(R.layout.dialog_new_app_ponto_go, null, false)
        val logoutButton: AppCompatButton = view.findViewById(AppResources.ViewIds.buttonLogout)!!
        logoutButton.visibility = View.VISIBLE

        val context = this
        val currentEmployeeRef = AppPreferences.getEmployeeReference(context)

        val descriptionTextView: AppCompatTextView = view.findViewById(AppResources.ViewIds.description)!!
        descriptionTextView.text = getString(
                if (employeeItems.size > 1) {
                    R.string.description_app_blocked_more_than_one_employee
                } else {
                    R.string.description_app_blocked_one_employee
                }
        )

        employeeItems.forEach { item ->
            val ref = item.employeeRef?.path ?: ""
            // The current job gets true and every other one gets null, not false, matched by
            // comparing the entry's path with the stored employee reference.
            item.selected = if (ref == currentEmployeeRef) true else null
        }

        val adapter = SwitchAccountAdapter(context, employeeItems)
        view.findViewById<Spinner>(AppResources.ViewIds.spinnerEmployees)!!.adapter = adapter
        if (count > 1) {
            view.findViewById<Spinner>(AppResources.ViewIds.spinnerEmployees)!!.visibility = View.VISIBLE
        }

        val dialog = AlertDialog.Builder(context)
                .setView(view)
                .create()

        // The first selection of position 0 comes from setting up the spinner and is ignored
        var skipInitialSelection = true

        view.findViewById<Spinner>(AppResources.ViewIds.spinnerEmployees)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only the first selection of position 0 is dropped; after that, picking position
                // 0 switches jobs like any other position.
                if (position == 0 && skipInitialSelection) {
                    skipInitialSelection = false
                    return
                }
                // The activity is recreated with the chosen job, which shows the dialog again if needed
                dialog.setOnDismissListener(null)
                dismissDialog(dialog)
                val selectedItem = employeeItems[position]
                // Built from the user id, for example id "u1" gives "users/u1".
                val userReference = "users/" + selectedItem.user?.id
                val employeeReference = selectedItem.employeeRef?.path ?: ""
                val user = selectedItem.user
                if (user != null) {
                    val jobs = user.jobs
                    // Index of the chosen job in the user's jobs list, stored as "currentEmployee"
                    // in a copy of the configuration map; it is 0 when jobs is null and -1 when
                    // the reference is not in the list.
                    val index = jobs?.indexOf(selectedItem.employeeRef) ?: 0
                    user.configuration = HashMap(user.configuration).apply {
                        put("currentEmployee", index)
                    }
                    userRepository.saveUser(user)
                }
                saveSessionPreferences(userReference, employeeReference, selectedItem)
                // Recreating runs onCreate again, which reloads jobs using the newly stored
                // company reference and shows the dialog again if the flag is still on.
                recreate()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // No action needed
            }
        }

        view.findViewById<AppCompatButton>(AppResources.ViewIds.buttonDownload)!!.setOnClickListener {
            openUrl("https://play.google.com/store/apps/details?id=br.com.pontogo.colaborador&hl=pt_BR")
            dismissDialog(dialog)
        }
        view.findViewById<AppCompatButton>(AppResources.ViewIds.buttonLogout)!!.setOnClickListener {
            logoutUser()
        }
        // The app stays blocked: the dialog comes back whenever it is dismissed
        dialog.setOnDismissListener { showEmployeeSelectionDialog(count) }
        dialog.show()
    }

    /**
     * Reads the activated remote value, or the XML default if nothing fetched has been activated.
     */
    private fun isAppBlocked(): Boolean = remoteConfig.getBoolean("block_the_app_to_companies")

    /**
     * Starts the chain that ends in the block check; without a stored user reference, or when the
     * user or its jobs list is null, nothing loads and no dialog appears.
     */
    private fun loadUserJobs() {
        // Emptied first, so a second load in the same instance does not duplicate entries.
        employeeItems.clear()
        val userRef = AppPreferences.getUserReference(this)
        if (userRef != null) {
            val userDocRef = userRepository.getFirestore().document(userRef)
            userRepository.fetchUser(userDocRef, object : ResultCallback<UserProfile> {
                override fun onResult(result: UserProfile?) {
                    if (result != null) {
                        val jobs = result.jobs
                        if (jobs != null) {
                            loadEmployeesFromJobs(jobs, result)
                        }
                    }
                }
            })
        }
    }

    /**
     * Fetched values are activated only on success; on failure the previously active values, or
     * the XML defaults, stay in use.
     */
    private fun setupRemoteConfig() {
        val settings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build()
        remoteConfig.setConfigSettings(settings)
        remoteConfig.setDefaults(R.xml.remote_config_defaults)
        remoteConfig.fetch().addOnSuccessListener(object : OnSuccessListener<Void> {
            override fun onSuccess(data: Void?) {
                remoteConfig.activateFetched()
            }
        })
    }

    /**
     * The notification token is removed first and logout runs in that callback; with no stored
     * user reference the button does nothing.
     */
    private fun logoutUser() {
        AppPreferences.getUserReference(this)?.let { reference ->
            UserRepository().removeNotificationToken(reference) {
                logout(this)
            }
        }
    }

    private fun loadCompany() {
        val companyRef = AppPreferences.getCompanyReference(this)
        // Strips the collection prefix to get the document id, for example "companies/c1" gives
        // "c1".
        val companyPath = companyRef.replace("companies/", "")
        firestore
                .collection("companies")
                .document(companyPath)
                .get()
                .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                    override fun onSuccess(result: DocumentSnapshot) {
                        // The update prompt appears only when the company document's isCompany
                        // field is exactly true.
                        if (readIsCompany(result)) {
                            showUpdateDialog()
                        }
                    }
                })
                .addOnFailureListener(ExceptionLogger)
    }

    /**
     * Uses the same layout as the block dialog, but it leaves the logout button as the layout has
     * it and sets no dismiss listener, so this dialog can be closed normally.
     */
    private fun showUpdateDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_new_app_ponto_go, null, false)
        val dialog = AlertDialog.Builder(this)
                .setView(view)
                .create()

        view.findViewById<AppCompatButton>(AppResources.ViewIds.buttonDownload)!!.setOnClickListener {
            openUrl("https://play.google.com/store/apps/details?id=br.com.pontogo.colaborador&hl=pt_BR")
            dismissDialog(dialog)
        }
        dialog.show()
    }

    /**
     * Returns true only when it started another activity and finished this one, which makes
     * onResume stop. A signed-out user goes to SignUpActivity when shouldSignUp is set, to
     * SignInActivity when hasAccount is set, and otherwise gets false. A signed-in user has either
     * the Invite extra linked, or the deep-link email compared with their own; both paths return
     * false.
     */
    private fun redirectIfNeeded(): Boolean {
        val context: Context = this
        val userReference = AppPreferences.getUserReference(context)
        if (userReference == null) {
            val intent: Intent
            if (shouldSignUp) {
                intent = Intent(this, SignUpActivity::class.java)
                // The invite info is attached only when the parameters exist and map to a non-null
                // value.
                inviteParams?.let { UserMapper.toUserInfo(it) }?.let { intent.putExtra("invite", it) }
            } else {
                if (!hasAccount) return false
                intent = Intent(this, SignInActivity::class.java)
                inviteParams?.let { UserMapper.toUserInfo(it) }?.let { intent.putExtra("invite", it) }
            }
            startActivity(intent)
            finish()
            return true
        }

        // hasJobs looks up the users whose email equals the signed-in email and reports whether
        // they already have this employee document as a job.
        invite?.let { invite ->
            val userRepository = UserRepository()
            val employeeRepository = EmployeeRepository()
            val employeeCollectionName = EmployeeRepository(true).getCollectionName()
            val employeeDocRef = "$employeeCollectionName/${invite.employeeId}"
            val jobDocumentRef = employeeRepository.getFirestore().document(employeeDocRef)

            userRepository.hasJobs(
                    userRepository.getUsersCollection().whereEqualTo("email", FirebaseAuth.getInstance().currentUser?.email), jobDocumentRef,
                    object : ResultCallback<Boolean> {
                        override fun onResult(result: Boolean?) {
                            // A null answer ends the flow silently: no dialog and no linking.
                            if (result == null) return
                            if (result) {
                                showAlreadyLinkedDialog(invite.company!!)
                            } else {
                                // The last two arguments make the progress dialog indeterminate
                                // and cancelable.
                                val progressDialog = ProgressDialog.show(
                                        this@MainActivity,
                                        "",
                                        getString(R.string.linking_employee),
                                        true,
                                        true
                                )
                                val userDocRef = userRepository.getFirestore().document(
                                        AppPreferences.getUserReference(this@MainActivity)
                                )
                                val authManager = AuthManager(this@MainActivity)
                                // The progress dialog is dismissed on both outcomes; errors appear
                                // as a short Snackbar on the navigation bar, with an empty text
                                // when the message is null.
                                authManager.loadUserAndEmployee(
                                        userDocRef,
                                        jobDocumentRef,
                                        object : ResultListener {
                                            override fun onSuccess() {
                                                progressDialog.dismiss()
                                                showLinkedSuccessDialog(invite.company!!)
                                            }

                                            override fun onError(message: String?) {
                                                progressDialog.dismiss()
                                                Snackbar.make(
                                                        findViewById<BottomNavigationView>(AppResources.ViewIds.navigation)!!,
                                                        message ?: "",
                                                        Snackbar.LENGTH_SHORT
                                                ).show()
                                            }
                                        }
                                )
                            }
                        }
                    }
            )
        } ?: run {
            // Runs when the let yields null, which includes every case without an Invite extra;
            // here the deep-link parameters drive the linking instead.
            val userInfo = inviteParams?.let { UserMapper.toUserInfo(it) }
            val currentUserEmail = currentUser?.email
            // Both the signed-in email and invite info from the link are needed; otherwise nothing
            // is done.
            if (currentUserEmail != null && userInfo != null) {
                userInfo.email?.let { inviteEmail ->
                    if (currentUserEmail != inviteEmail) {
                        // The mismatch dialog is built on the UI thread; continuing signs out and
                        // opens sign-in or sign-up, chosen by hasAccount, with the invite info
                        // attached.
                        runOnUiThread {
                            val dialogBuilder = AlertDialog.Builder(this)
                            val builder = dialogBuilder
                                    .setMessage(getString(R.string.dialog_you_trying_linked_another_account))
                                    .setPositiveButton(R.string.continuar, DialogInterface.OnClickListener { _, _ ->
                                        val redirectIntent =
                                                Intent(
                                                        this@MainActivity,
                                                        if (hasAccount) SignInActivity::class.java else SignUpActivity::class.java
                                                )
                                        redirectIntent.putExtra("invite", userInfo)
                                        // The sign-out happens before the redirect starts, so the
                                        // target screen opens with no signed-in user.
                                        logoutWithoutSignIn(this@MainActivity)
                                        startActivity(redirectIntent)
                                        finish()
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                            // Kept in the field so onStop can dismiss it.
                            dialog = builder.show()
                        }
                    } else {
                        // The emails match, so the same check-then-link flow as the Invite path
                        // runs, using the employee id and company from the link.
                        emailMatched = true
                        val userRepository = UserRepository()
                        val employeeRepository = EmployeeRepository()
                        val employeeCollectionName = EmployeeRepository(true).getCollectionName()
                        val employeeDocRef = "$employeeCollectionName/${userInfo.employeeId}"
                        val jobDocumentRef = employeeRepository.getFirestore().document(employeeDocRef)

                        userRepository.hasJobs(
                                userRepository.getUsersCollection().whereEqualTo("email", currentUserEmail),
                                jobDocumentRef,
                                object : ResultCallback<Boolean> {
                                    override fun onResult(result: Boolean?) {
                                        if (result == null) return
                                        if (result) {
                                            showAlreadyLinkedDialog(userInfo.company!!)
                                        } else {
                                            val progressDialog = ProgressDialog.show(
                                                    this@MainActivity,
                                                    "",
                                                    getString(R.string.linking_employee),
                                                    true,
                                                    true
                                            )
                                            val userDocRef = userRepository.getFirestore().document(
                                                    AppPreferences.getUserReference(this@MainActivity)
                                            )
                                            val authManager = AuthManager(this@MainActivity)
                                            authManager.loadUserAndEmployee(
                                                    userDocRef,
                                                    jobDocumentRef,
                                                    object : ResultListener {
                                                        override fun onSuccess() {
                                                            progressDialog.dismiss()
                                                            showLinkedSuccessDialog(userInfo.company!!)
                                                        }

                                                        override fun onError(message: String?) {
                                                            progressDialog.dismiss()
                                                            Snackbar.make(
                                                                    findViewById<BottomNavigationView>(AppResources.ViewIds.navigation)!!,
                                                                    message ?: "",
                                                                    Snackbar.LENGTH_SHORT
                                                            ).show()
                                                        }
                                                    }
                                            )
                                        }
                                    }
                                }
                        )
                    }
                }
            }
        }
        // Also reached after linking has started: the linking finishes asynchronously, and the
        // activity stays on screen.
        return false
    }

    /**
     * Blocks the calling thread, so it must run off the main thread; each Tasks.await waits at
     * most 5 seconds. Any exception, including a timeout, is swallowed and leaves inviteParams,
     * hasAccount and shouldSignUp as they were.
     */
    private fun parseInviteLink() {
        try {
            val pendingDynamicLink = Tasks.await(FirebaseDynamicLinks.getInstance().getDynamicLink(intent), 5L, TimeUnit.SECONDS)
            val deepLink: Uri? = pendingDynamicLink?.link
            deepLink?.let { uri ->
                val url = URL(uri.toString())
                val query = url.query
                inviteParams = query.parseQuery()
                inviteParams?.get("email")?.let { email ->
                    val result = Tasks.await(FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email), 5L, TimeUnit.SECONDS)
                    val signInMethods = result.signInMethods
                    // A null methods list sets neither flag, so redirectIfNeeded treats the user
                    // as having no invite decision.
                    signInMethods?.let { methods ->
                        if (methods.isNotEmpty()) {
                            hasAccount = true
                        } else {
                            shouldSignUp = true
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Every selection builds a new fragment to replace the content container; returning true marks
     * the item as selected, and unknown ids return false so the selection does not change.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener {
        when (it.itemId) {
            R.id.navigation_home -> {
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.content, HomeFragment())
                        .commit()
                true
            }
            R.id.navigation_history -> {
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.content, HistoryFragment())
                        .commit()
                true
            }
            R.id.navigation_requests -> {
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.content, RequestsFragment())
                        .commit()
                true
            }
            R.id.navigation_more_settings -> {
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.content, MoreSettingsFragment())
                        .commit()
                true
            }
            else -> false
        }
    }

    /**
     * Only the mismatch dialog is dismissed here; the block, update and progress dialogs are not
     * kept in this field.
     */
    override fun onStop() {
        dialog?.dismiss()
        dialog = null
        super.onStop()
    }
}
