/*
 * Loads the employee document and merges its stored home configuration with CardLabels' options
 * into a list of (index, Config) pairs. ConfigAdapter shows that list in a vertical drag list. On
 * save, the items list is written back, in its list order, as the employee's Configuration.
 */
package com.ixtevik.mobponto.views.activities

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem

import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.adapter.ConfigAdapter
import com.ixtevik.mobponto.data.firestore.EmployeeRepository
import com.ixtevik.mobponto.data.firestore.ResultCallback
import com.ixtevik.mobponto.models.Config
import com.ixtevik.mobponto.models.Configuration
import com.ixtevik.mobponto.models.ConfigurationItem
import com.ixtevik.mobponto.models.Employee
import com.ixtevik.mobponto.preferences.AppPreferences
import com.ixtevik.mobponto.utils.CardLabels
import com.ixtevik.mobponto.utils.OptionDragItem

import kotlinx.android.synthetic.main.activity_config.*

/**
 * The home dashboard cards: CardLabels' options in the employee's order, switched on or off and
 * reordered by dragging the handle; the home tab shows the first three switched on.
 */
class ConfigActivity : BaseActivity(), ResultCallback<Employee?> {

    // Used both to fetch and to save; its firestore instance builds the employee reference.
    private val repository = EmployeeRepository()
    private var employee: Employee? = null
    // Each pair holds the position at load time and the card's Config. The Config also carries
    // that position.
    private val items = mutableListOf<Pair<Long, Config>>()

    override fun getLayoutId(): Int = R.layout.activity_config

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.config_visualization)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        dragView.setLayoutManager(LinearLayoutManager(this))
        dragView.setCanDragHorizontally(false)
        dragView.setCustomDragItem(OptionDragItem(this, R.layout.item_config))
        repository.fetchDocument(repository.firestore.document(AppPreferences.getEmployeeReference(this)), this)
    }

    override fun onResult(result: Employee?) {
        // A null result leaves the list empty, and save then does nothing.
        employee = result ?: return
        // The stored order first, then any option it lacks, as CardLabels lists them.
        val stored = result.configuration?.homeConfiguration.orEmpty()
        // Example: stored [B, A] with options [A, B, C] gives [B, A, C]. C keeps the on or off
        // value that CardLabels gives it.
        val options = stored + CardLabels.companion.dashboardItems.filter { item -> stored.none { it.identifier == item.identifier } }
        items.clear()
        options.forEachIndexed { i, option ->
            items.add(Pair(i.toLong(), Config(option.identifier ?: "", option.value == true, i.toLong())))
        }
        // The adapter receives this activity's items list, which save later reads.
        dragView.setAdapter(ConfigAdapter(this, items, R.id.dragViewImage, false), true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_save) return super.onOptionsItemSelected(item)
        val employee = employee ?: return true
        // At least three cards must be switched on, since the home tab shows three.
        if (items.count { it.second.status } < 3) {
            Snackbar.make(dragView, R.string.config_three_cards, Snackbar.LENGTH_SHORT).show()
            return true
        }
        // Only the identifier and the switch are stored. The list order becomes the stored order,
        // and the indexes are dropped.
        employee.configuration = Configuration(items.map { ConfigurationItem(it.second.option, it.second.status) }.toMutableList())
        // Saved without a callback. The activity finishes at once, whatever the outcome.
        repository.save(employee)
        finish()
        return true
    }
}
