/*
 * Fills read-only profile fields from several Firestore reads started in onCreate. Each read sets
 * its own field when its callback fires, so the fields appear in whatever order the reads finish.
 * The employee read then starts a job-title read and a company read, both from references in the
 * employee document.
 */
package com.ixtevik.mobponto.views.activities

import android.os.Bundle

import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.data.firestore.EmployeeRepository
import com.ixtevik.mobponto.data.firestore.FirestoreRepository
import com.ixtevik.mobponto.data.firestore.JobTitleRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.data.firestore.UserRepository
import com.ixtevik.mobponto.models.Company
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.models.JobTitle
import com.ixtevik.mobponto.models.UserProfile
import com.ixtevik.mobponto.preferences.AppPreferences

import kotlinx.android.synthetic.main.activity_profile.*

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The user's profile as stored: name, e-mail (of the user), job title (of the last allocation),
 * company and admission date.
 */
class ProfileActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.title_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val employeeRepository = EmployeeRepository()
        // Without a stored user reference the e-mail stays empty; the other reads still run.
        AppPreferences.getUserReference(this)?.let { user ->
            UserRepository().fetchUser(employeeRepository.firestore.document(user), object : ResultCallback<UserProfile?> {
                override fun onResult(result: UserProfile?) {
                    emailEdit.setText(result?.email)
                }
            })
        }
        employeeRepository.fetchDocument(employeeRepository.firestore.document(AppPreferences.getEmployeeReference(this)), object : ResultCallback<Employee?> {
            override fun onResult(result: Employee?) {
                // A missing employee leaves every field except the e-mail empty.
                val employee = result ?: return
                nameEdit.setText(employee.name)
                (employee.admissionDate ?: employee.allocations?.lastOrNull()?.admissionDate)?.let {
                    // The employee's own admission date wins; otherwise the last allocation's date
                    // is used, formatted with the mask_date pattern.
                    admissionDateEdit.setText(SimpleDateFormat(getString(R.string.mask_date), Locale.ROOT).format(it))
                }
                // The last entry in allocations is taken as the current one, and its job title
                // reference is passed to JobTitleRepository.
                employee.allocations?.lastOrNull()?.jobTitle?.let {
                    JobTitleRepository(this@ProfileActivity).listenForJobTitle(it, object : ResultCallback<JobTitle?> {
                        override fun onResult(result: JobTitle?) {
                            jobTitleEdit.setText(result?.name)
                        }
                    })
                }
                employee.company?.let {
                    // company is a document reference loaded as a Company; only its name is shown.
                    FirestoreRepository().loadItem(it, object : ResultCallback<Company?> {
                        override fun onResult(result: Company?) {
                            companyEdit.setText(result?.name)
                        }
                    })
                }
            }
        })
    }
}
