/*
 * Lists the user's allowance requests and point-adjustment requests together, and offers a
 * floating action menu for starting a new request of either kind. Every resume reloads both lists
 * from their repositories. Each result callback replaces its own list and then redraws through
 * updateContent. updateContent hides the progress bar, switches between the empty and content
 * views, passes the lists to processRequests and saveAnswers, and builds a new adapter over both
 * lists. The two loads finish independently, so the first redraw can show one list while the other
 * is still empty or left over from the previous load.
 */
package com.ixtevik.mobponto.views.balance

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.adapter.RequestsAdapter
import com.ixtevik.mobponto.data.firestore.RequestAllowanceRepository
import com.ixtevik.mobponto.data.firestore.RequestPointAdjustmentRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.models.AllowanceNotice
import com.ixtevik.mobponto.models.PointAdjustmentRecord
import com.ixtevik.mobponto.views.activities.AllowanceActivity
import com.ixtevik.mobponto.views.activities.PointAdjustmentActivity
import kotlinx.android.synthetic.main.fragment_requests.*

class RequestsFragment: Fragment() {

    //region Properties
    private val requestAllowanceService: RequestAllowanceRepository by lazy { RequestAllowanceRepository(requireContext()) }
    // Lazy, so the repository is built on first use in onResume, when requireContext succeeds
    // because the fragment is attached.
    private val requestPointAdjustmentService: RequestPointAdjustmentRepository by lazy { RequestPointAdjustmentRepository(requireContext()) }
    private val allowances = mutableListOf<AllowanceNotice>()
    private val pointAdjustments = mutableListOf<PointAdjustmentRecord>()
    //endregion

    //region Lifecycle
    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up requests added in the activities that the menu items
        // open.
        loadAllowances()
        loadPointAdjustments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_requests, container, false)

        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        (activity as AppCompatActivity)
                .setSupportActionBar(toolbar)
        (activity as AppCompatActivity)
                .setTitle("")

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fabItemPointAdjustment.setImageDrawable(getIcon(R.drawable.ic_calendar_clock_white_24dp))
        fabItemPointAdjustment.setOnClickListener {
            // The menu is force-closed before leaving, so it is not still open when the user comes
            // back.
            toggleFabMenu(true)
            startActivity(Intent(activity, PointAdjustmentActivity::class.java))
        }

        fabItemAllowance.setImageDrawable(getIcon(R.drawable.ic_calendar_check_white_24dp))
        fabItemAllowance.setOnClickListener {
            toggleFabMenu(true)
            startActivity(Intent(activity, AllowanceActivity::class.java))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion

    //region FabMenu
    private fun toggleFabMenu(forceClose: Boolean) {
        fab.close(forceClose)
    }
    //endregion

    //region Icons
    private fun getIcon(icon: Int): Drawable? {
        return ContextCompat.getDrawable(requireContext(), icon)
    }
    //endregion

    //region Requests
    private fun loadAllowances() {
        // A null result is treated as an empty list, which leads to the no-content view if the
        // other list is empty too.
        requestAllowanceService.loadAllRequests(object : ResultCallback<List<AllowanceNotice>> {
            override fun onResult(result: List<AllowanceNotice>?) {
                allowances.clear()
                allowances.addAll(result ?: emptyList())
                // Runs once for each of the two loads, redrawing whatever both lists hold at that
                // moment.
                updateContent()
            }
        })
    }

    private fun loadPointAdjustments() {
        requestPointAdjustmentService.fetchRequests(object: ResultCallback<List<PointAdjustmentRecord>> {
            override fun onResult(result: List<PointAdjustmentRecord>?) {
                pointAdjustments.clear()
                pointAdjustments.addAll(result ?: emptyList())
                updateContent()
            }
        })
    }

    private fun updateContent() {
        // A callback can arrive after the fragment is detached. Returning here skips all view and
        // repository work in that case.
        val currentContext = context ?: return

        progressBar?.visibility = View.GONE

        // The empty view appears only when both lists are empty. One request of either kind shows
        // the content view.
        if (allowances.isEmpty() && pointAdjustments.isEmpty()) {
            setContentVisibility(View.VISIBLE, View.GONE)
        } else {
            setContentVisibility(View.GONE, View.VISIBLE)
        }

        // New repository instances are built from currentContext here instead of the lazy fields,
        // and they receive the same shared list objects.
        RequestAllowanceRepository(currentContext).apply { processRequests(currentContext, allowances) }
        RequestPointAdjustmentRepository(currentContext).apply { saveAnswers(currentContext, pointAdjustments) }

        // The layout manager and adapter are rebuilt on every call, and the adapter holds
        // references to the two shared lists.
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = RequestsAdapter(allowances, pointAdjustments)
        recyclerView?.setItemViewCacheSize(50)
    }

    private fun setContentVisibility(noContentVisibility: Int, hasContentVisibility: Int) {
        noContent?.visibility = noContentVisibility
        hasContent?.visibility = hasContentVisibility
    }
    //endregion

}
