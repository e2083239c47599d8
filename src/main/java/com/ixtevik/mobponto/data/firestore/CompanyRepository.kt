/*
 * Builds Firestore write batches that create a company with its default shift, job title, owner
 * employee, access rule and user link, or that attach a user to an existing employee. It also
 * loads built-in and company-specific holidays and resolves which employee record a user is
 * currently acting as. The batch methods only queue writes and return the WriteBatch; the caller
 * must commit it, and nothing reaches Firestore before then. createCompany instead hands its batch
 * to a completion callback, because it first waits for a network time to date a trial
 * subscription. loadHolidays fills the shared cache map and passes that same map to its callback.
 */
package com.ixtevik.mobponto.data.firestore

import android.content.Context
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.WriteBatch
import com.ixtevik.mobponto.mapper.SubscriptionMapper
import com.ixtevik.mobponto.dto.EmployeeSnapshot
import com.ixtevik.mobponto.helpers.DateHelper
import com.ixtevik.mobponto.helpers.StringHelper
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.CustomHoliday
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.EmployeeRecord
import com.ixtevik.mobponto.models.Holiday
import com.ixtevik.mobponto.models.JobTitle
import com.ixtevik.mobponto.models.PaymentStatus
import com.ixtevik.mobponto.models.Plan
import com.ixtevik.mobponto.models.Rule
import com.ixtevik.mobponto.models.Subscription
import com.ixtevik.mobponto.models.TimePeriod
import com.ixtevik.mobponto.models.UserProfile
import com.ixtevik.mobponto.models.WorkDay
import com.ixtevik.mobponto.models.WorkSchedule
import com.ixtevik.mobponto.preferences.AppPreferences
import com.ixtevik.mobponto.utils.TrueTimeClient
import java.io.File
import java.util.Calendar

/**
 * Holds the context given at construction and passes it to the repository helpers and to
 * AppPreferences.
 */
class CompanyRepository(context: Context) {

    /**
     * Assigned only from the constructor within this class, since the setter is private.
     */
    var context: Context = context
        private set

    /**
     * Used only by loadHolidays, to read the company document whose path is stored in
     * AppPreferences.
     */
    private val companyStore = FirestoreRepository()
    /**
     * Holds the keys "holidays" and "holidaysCustom". loadHolidays passes this same map instance
     * to every callback, so a later call overwrites entries that an earlier caller may still be
     * reading.
     */
    private val cache: HashMap<String, Any?> = HashMap()

    /**
     * Links an existing user to an employee. It writes the whole user profile, creates a rule
     * under the company's rules collection keyed by the user id, points the employee's "rule"
     * field at that rule and deletes the old rule. All four writes apply together only when the
     * caller commits.
     */
    fun addJobToUserBatch(user: UserProfile, rule: Rule, oldRuleReference: DocumentReference, employeeReference: DocumentReference, companyId: String): WriteBatch {
        val store = FirestoreRepository(true)
        val userRepo = UserRepository()
        val rulesRepo = RulesRepository(context)
        // user.id must be non-null here and on the next line, or the !! throws before any batch is
        // built.
        val userRef = userRepo.usersCollection.document(user.id!!)
        val ruleRef = store.collectionReference.document(companyId).collection(rulesRepo.collectionName).document(user.id!!)
        rule.id = user.id
        rule.user = userRef
        (user.jobs as ArrayList<DocumentReference>).add(employeeReference)
        val batch = FirebaseFirestore.getInstance().batch()
        batch.set(userRef, user)
        batch.set(ruleRef, rule)
        batch.update(employeeReference,"rule",ruleRef)
        batch.delete(oldRuleReference)
        return batch
    }

    /**
     * Works like addJobToUserBatch, but builds a new profile holding only id, email and this one
     * job. Because batch.set without merge replaces the whole document, any other fields already
     * stored for this user id are dropped on commit.
     */
    fun createInvitedUserBatch(userId: String?, email: String, rule: Rule, oldRuleReference: DocumentReference, employeeReference: DocumentReference, companyId: String): WriteBatch {
        val store = FirestoreRepository(true)
        val userRepo = UserRepository()
        val rulesRepo = RulesRepository(context)
        val userRef = userRepo.usersCollection.document(userId!!)
        val ruleRef = store.collectionReference.document(companyId).collection(rulesRepo.collectionName).document(userId)
        rule.id = userId
        rule.user = userRef
        val user = UserProfile()
        user.id = userId
        user.email = email
        user.jobs = listOf(employeeReference)
        val batch = FirebaseFirestore.getInstance().batch()
        batch.set(userRef, user)
        batch.set(ruleRef, rule)
        batch.update(employeeReference,"rule",ruleRef)
        batch.delete(oldRuleReference)
        return batch
    }

    /**
     * Queues six documents for a new company owned by userId: user, company, rule, shift, employee
     * and job title. The caller chooses the role, and it is copied onto both the rule and the
     * employee.
     */
    fun createCompanySetupBatch(userId: String?, name: String, email: String, role: Int): WriteBatch {
        // Runs immediately, before the batch is built or committed.
        AppPreferences.syncForRole(role)
        val employeeRepo = EmployeeRepository()
        val store = FirestoreRepository()
        val userRepo = UserRepository()
        val shiftRepo = ShiftRepository(context)
        val jobTitleRepo = JobTitleRepository(context)
        val rulesRepo = RulesRepository(context)

        val company = Company()
        // The company id and the schedule id below are fresh document ids.
        company.id = CollectionRepository.FirestoreDefaults.newDocumentId(store)
        company.name = "Minha empresa"
        // Counts the owner employee that this batch creates.
        company.activeEmployeeCounter = 1

        val workSchedule = WorkSchedule()
        workSchedule.id = shiftRepo.generateId()
        workSchedule.name = "Turno padrão 8hr"
        workSchedule.shiftType = 0
        workSchedule.active = true
        val dayOffs = ArrayList<WorkDay>()
        val workDays = ArrayList<WorkDay>()
        // This single periods list is shared by all seven WorkDay objects, so changing one day's
        // periods in memory changes every day, day-off entries included.
        val periods = ArrayList<TimePeriod>()
        periods.add(TimePeriod("08:00","12:00"))
        periods.add(TimePeriod("13:00","17:00"))

        // week days 1 and 7 are days off, the others share the same periods
        for (i in 1..7) {
            val workDay = WorkDay()
            workDay.endDay = "23:59"
            workDay.mainBreak = TimePeriod("12:00","13:00")
            workDay.weekDay = i
            workDay.periods = periods
            if (i == 1 || i == 7) {
                dayOffs.add(workDay)
                continue
            }
            workDays.add(workDay)
        }

        workSchedule.dayOffs = dayOffs
        workSchedule.workDays = workDays

        val companyReference = store.collectionReference.document(company.id!!)
        val jobTitle = JobTitle()
        jobTitle.id = jobTitleRepo.newId()
        jobTitle.name = "Preencher Cargo"
        jobTitle.active = true

        // Builds the path as company path, then collection name, then id, joined by
        // File.separator. That separator is "/" on Android, the same separator Firestore paths
        // use.
        val jobTitleRef = jobTitleRepo.firestore.document(companyReference.path + File.separator + jobTitleRepo.collectionName + File.separator + jobTitle.id)

        val employee = Employee()
        employee.id = employeeRepo.generateId()
        employee.name = name
        employee.firstName = StringHelper.firstWord(name)
        employee.lastName = StringHelper.lastWord(name)

        company.activeEmployeeCounter = 1

        val rule = Rule()
        // The rule id and its document id both equal the user id, so a user holds at most one rule
        // document per company.
        rule.id = userId
        val userRef = userRepo.usersCollection.document(userId!!)
        rule.user = userRef
        // The employee document sits in the employee repository's own collection, not under the
        // company document. employee.company is what links it back.
        val employeeRef = employeeRepo.collectionReference.document(employee.id!!)
        rule.employee = employeeRef
        rule.permissions = mutableListOf("all")
        rule.role = role
        employee.role = role

        val ruleRef = store.collectionReference.document(company.id!!).collection(rulesRepo.collectionName).document(userId)
        // Admission dates come from the device clock, unlike the subscription dates in
        // createCompany, which come from network time.
        employee.admissionDate = Calendar.getInstance().time
        val shiftRef = store.collectionReference.document(company.id!!).collection(shiftRepo.collectionName).document(workSchedule.id!!)

        val employeeRecord = EmployeeRecord()
        employeeRecord.jobTitle = jobTitleRef
        employeeRecord.shift = shiftRef
        employeeRecord.admissionDate = Calendar.getInstance().time
        employee.allocations = mutableListOf(employeeRecord)

        employee.rule = ruleRef
        employee.company = companyReference

        val user = UserProfile()
        user.id = userId
        user.email = email
        val configuration = HashMap<String, Any>()
        // Index 0 selects the single job set just below. loadEmployeeRecord reads this value to
        // choose the current employee.
        configuration["currentEmployee"] = 0
        user.configuration = configuration
        user.jobs = listOf(employeeRepo.collectionReference.document(employee.id!!))
        val batch = FirebaseFirestore.getInstance().batch()
        batch.set(userRef, user)
        batch.set(companyReference, company)
        batch.set(ruleRef, rule)
        batch.set(shiftRef, workSchedule)
        batch.set(employeeRef, employee)
        batch.set(jobTitleRef, jobTitle)
        return batch
    }

    /**
     * Builds the same documents as createCompanySetupBatch, but also sets isCompany and
     * maxEmployees, fixes the role at 1 and adds a trial subscription. It appends the job to the
     * given user's existing jobs instead of replacing the profile. The result arrives
     * asynchronously through completion.
     */
    fun createCompany(context: Context, userId: String?, name: String, user: UserProfile?, completion: (WriteBatch?) -> Unit)  {
        val employeeRepo = EmployeeRepository(true)
        val store = FirestoreRepository(true)
        val userRepo = UserRepository()
        val shiftRepo = ShiftRepository(context)
        val jobTitleRepo = JobTitleRepository(context)
        val rulesRepo = RulesRepository(context)
        val subscriptionService = SubscriptionRepository()

        val company = Company()
        company.id = CollectionRepository.FirestoreDefaults.newDocumentId(store)
        company.name = "Minha empresa"
        company.isCompany = true
        company.activeEmployeeCounter = 1
        company.maxEmployees = 100

        val workSchedule = WorkSchedule()
        workSchedule.id = shiftRepo.generateId()
        workSchedule.name = "Turno padrão 8hr"
        workSchedule.shiftType = 0
        workSchedule.active = true
        val dayOffs = ArrayList<WorkDay>()
        val workDays = ArrayList<WorkDay>()
        val periods = ArrayList<TimePeriod>()
        periods.add(TimePeriod("08:00","12:00"))
        periods.add(TimePeriod("13:00","17:00"))

        // week days 1 and 7 are days off, the others share the same periods
        for (i in 1..7) {
            val workDay = WorkDay()
            workDay.endDay = "23:59"
            workDay.mainBreak = TimePeriod("12:00","13:00")
            workDay.weekDay = i
            workDay.periods = periods
            if (i == 1 || i == 7) {
                dayOffs.add(workDay)
                continue
            }
            workDays.add(workDay)
        }

        workSchedule.dayOffs = dayOffs
        workSchedule.workDays = workDays

        val companyReference = store.collectionReference.document(company.id!!)
        val jobTitle = JobTitle()
        jobTitle.id = jobTitleRepo.newId()
        jobTitle.name = "Preencher Cargo"
        jobTitle.active = true

        val jobTitleRef = jobTitleRepo.firestore.document(companyReference.path + File.separator + jobTitleRepo.collectionName + File.separator + jobTitle.id)

        val employee = Employee()
        employee.id = employeeRepo.generateId()
        employee.name = name
        employee.firstName = StringHelper.firstWord(name)
        employee.lastName = StringHelper.lastWord(name)

        val rule = Rule()
        rule.id = userId
        val userRef = userRepo.usersCollection.document(userId!!)
        rule.user = userRef
        val employeeRef = employeeRepo.collectionReference.document(employee.id!!)
        rule.employee = employeeRef
        rule.permissions = mutableListOf("all")
        rule.role = 1
        employee.role = 1

        val ruleRef = store.collectionReference.document(company.id!!).collection(rulesRepo.collectionName).document(userId)
        employee.rule = ruleRef
        employee.company = companyReference
        employee.admissionDate = Calendar.getInstance().time
        val shiftRef = store.collectionReference.document(company.id!!).collection(shiftRepo.collectionName).document(workSchedule.id!!)

        val employeeRecord = EmployeeRecord()
        employeeRecord.jobTitle = jobTitleRef
        employeeRecord.shift = shiftRef
        employeeRecord.admissionDate = Calendar.getInstance().time
        employee.allocations = mutableListOf(employeeRecord)

        // Points to the same document as employeeRef and is the reference appended to the user's
        // jobs.
        val jobDocumentReference = employeeRepo.collectionReference.document(employee.id!!)

        // the trial subscription starts at the network time; without it no batch is built
        TrueTimeClient.getInstance().fetchNetworkTime(context) {
            var batch:WriteBatch? = null
            // If no network time arrives, batch stays null and completion receives null.
            it?.let {
                val startDate = Timestamp(it)
                // The end date is the network start time passed through DateHelper.addToDate with
                // 15 and Calendar.DATE, and that result through DateHelper.endOfDay.
                val endDate = Timestamp(DateHelper.endOfDay(DateHelper.addToDate(it, 15, Calendar.DATE)))
                val plan = Plan("0","Avaliação",true, 100, null)
                val subscription:Subscription = Subscription(null, PaymentStatus.Trialing, null, startDate, endDate, companyReference, plan, plan, 0, listOf())
                val subscriptionMap = SubscriptionMapper().toMap(subscription)
                // document() with no argument creates a fresh auto id. The next two lines resolve
                // the same document again by that id.
                val subscriptionRef = subscriptionService.collectionReference.document()
                val subscriptionId = subscriptionRef.id
                val subscriptionDocument = subscriptionService.collectionReference.document(subscriptionId)
                // With a null user nothing is queued, and completion also receives null.
                user?.let { user ->
                    batch = FirebaseFirestore.getInstance().batch()
                    // Mutates the passed profile's jobs in place, which requires a mutable list at
                    // runtime. The update then writes the whole list.
                    val jobs = user.jobs as MutableList<DocumentReference>
                    jobs.add(jobDocumentReference)
                    // An update, unlike set, makes the commit fail if the user document does not
                    // exist yet.
                    batch!!.update(userRef,"jobs", jobs)
                    batch!!.set(companyReference, company)
                    batch!!.set(ruleRef, rule)
                    batch!!.set(shiftRef, workSchedule)
                    batch!!.set(employeeRef, employee)
                    batch!!.set(jobTitleRef, jobTitle)
                    batch!!.set(subscriptionDocument, subscriptionMap)
                }
            }
            // Called once per network time callback, with either the built batch or null.
            completion(batch)
        }
    }

    /**
     * Reads the "brasil" list of date/name maps from config/holidays into cache["holidays"]. It
     * then tries to add the stored company's custom holidays before calling back. If that first
     * read fails, or the document does not exist, this code never invokes the callback.
     */
    fun loadHolidays(callbackService: ResultCallback<HashMap<String, Any?>>) {
        FirebaseFirestore.getInstance().document("config/holidays").get().addOnSuccessListener {
            if (it.exists()) {
                val holidaysMap = it.get("brasil") as List<HashMap<String, String>>
                val holidays = ArrayList<Holiday>()
                holidaysMap.forEach { holidaysHash ->
                    holidays.add(Holiday(holidaysHash["date"], holidaysHash["name"]))
                }
                cache["holidays"] = holidays
                // Resets the custom list before the company lookup, so custom holidays left from
                // an earlier call are not reported again.
                cache["holidaysCustom"] = ArrayList<CustomHoliday>()
                // Without a stored company reference the callback receives the built-in holidays
                // alone.
                val companyRef = AppPreferences.getCompanyReference(context) ?: return@addOnSuccessListener callbackService.onResult(cache)
                // A successful task reaches onResult in the complete listener, and a failed read
                // reaches it through the failure listener. Either way the callback runs once.
                companyStore.firestore.document(companyRef).get().addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val snapshot = task.result
                        if (snapshot != null && snapshot.exists()) {
                            val company = snapshot.toObject(Company::class.java)
                            company?.id = snapshot.id
                            // Company holidays replace the empty list only when the field is
                            // non-null. A missing company document leaves the list empty.
                            company?.holidays?.let {
                                cache["holidaysCustom"] = it
                            }
                        }
                        callbackService.onResult(cache)
                    }
                }.addOnFailureListener {
                    callbackService.onResult(cache)
                }
            }
        }
    }

    /**
     * Finds the profile by the given user's email and picks the job at
     * configuration["currentEmployee"]. It then listens on that employee document and reports an
     * EmployeeSnapshot holding user, references and employee.
     */
    fun loadEmployeeRecord(user: UserProfile, callbackService: ResultCallback<EmployeeSnapshot?>) {
        val userRepo = UserRepository()
        // user.email must be non-null, or the !! throws before the lookup starts.
        userRepo.findUsersByEmail(user.email!!, object : ResultCallback<List<UserProfile>?> {
            override fun onResult(result: List<UserProfile>?) {
                // With no match the callback receives null.
                if (result.isNullOrEmpty()) {
                    callbackService.onResult(null)
                    return
                }
                // Only the first matching profile is used, and it shadows the user parameter.
                val user = result[0]
                val employeeSnapshot = EmployeeSnapshot()

                employeeSnapshot.user = user
                employeeSnapshot.userReference = user.id?.let {
                    userRepo.usersCollection.document(it)
                }

                val configuration = user.configuration
                var currentEmployee = 0
                (configuration["currentEmployee"] as? Long)?.let {
                    currentEmployee = it.toInt()
                }
                // currentEmployee is an index into jobs; with no job at that index the callback
                // receives null.
                val employeeReference:DocumentReference? = user.jobs?.getOrNull(currentEmployee)
                if (employeeReference == null) callbackService.onResult(null)
                employeeReference?.let { document ->
                    employeeSnapshot.employeeReference = document
                    val repo = EmployeeRepository()
                    // Declared before the call so the callback can remove the listener once the
                    // first employee has been handled.
                    var registration: ListenerRegistration? = null
                    registration = repo.fetchByReference(document, object : ResultCallback<Employee?> {
                        override fun onResult(result: Employee?) {
                            // Guards against a second delivery: only the first non-null employee
                            // is reported, and the listener is removed then.
                            if (employeeSnapshot.employee != null || result == null) return
                            employeeSnapshot.employee = result
                            registration?.remove()
                            callbackService.onResult(employeeSnapshot)
                        }
                    })
                }
            }
        })
    }

    /**
     * Reports the first profile whose email matches the given user's email.
     */
    fun findUserByEmail(user: UserProfile, callbackService: ResultCallback<UserProfile?>) {
        val userRepo = UserRepository()
        userRepo.findUsersByEmail(user.email!!, object : ResultCallback<List<UserProfile>?> {
            override fun onResult(result: List<UserProfile>?) {
                // When no profile matches, the callback is never invoked.
                if (result.isNullOrEmpty()) return
                callbackService.onResult(result[0])
            }
        })
    }
}
