/*
 * Shows a swipeable tutorial whose pager adapter builds one page per entry of a string array,
 * pairing each text with the drawable at the same index of an image array, while a circle
 * indicator follows the pager. Selecting a page toggles the buttons: the last page shows only
 * Continue, and earlier pages show Skip and Next. Skip and Continue both record the tutorial as
 * completed in preferences, open MainActivity and finish this activity. onCreate must load both
 * arrays before the adapter is attached, because the adapter reads them for its count and its
 * pages.
 */
package com.ixtevik.mobponto.views.activities

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ixtevik.mobponto.R
import com.ixtevik.mobponto.preferences.AppPreferences
import me.relex.circleindicator.CircleIndicator

class TutorialActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager
    private lateinit var indicator: CircleIndicator
    private var adapter: TutorialPagerAdapter? = null
    private lateinit var tutorialTextArray: Array<String>
    /**
     * Image resource ids, read at the same positions as the texts; the page count comes from
     * tutorialTextArray alone.
     */
    private var tutorialImages: TypedArray? = null
    private lateinit var btnSkip: Button
    private lateinit var btnNext: Button
    private lateinit var btnContinue: Button

    /**
     * Index relative to the page now shown; on page 0 an offset of 1 gives 1. The result is not
     * clamped, so callers must bound it.
     */
    private fun offsetPosition(offset: Int) : Int{
        return viewPager.currentItem + offset
    }

    inner class TutorialPagerAdapter : PagerAdapter() {
        private var inflater: LayoutInflater? = null

        override fun getCount(): Int {
            return tutorialTextArray.size
        }

        /**
         * Pages are keyed by their own view, since instantiateItem returns the inflated view as
         * the key, so an identity check is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Inflates a page without attaching it (attachToRoot false), fills the image and text for
         * this position, then adds it to the container itself, as PagerAdapter expects.
         * getResourceId returns -1 when the entry at this position is not a resource.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val view = inflater!!.inflate(R.layout.item_instruction_slider, container, false)
            val image = view.findViewById<ImageView>(R.id.item_tutorial_image)!!

            image.setImageResource(tutorialImages!!.getResourceId(position, -1))
            view.findViewById<TextView>(R.id.item_tutorial_text)!!.text = tutorialTextArray[position]

            container.addView(view)

            return view
        }

        /**
         * The key handed back is the view that instantiateItem returned, so it can be removed
         * directly.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

    }

    private val pageChangeListener = object: ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // With 3 texts, selecting index 2 shows only Continue, while index 0 or 1 restores Skip
        // and Next.
        override fun onPageSelected(position: Int) {
            if (position == tutorialTextArray.size - 1) {
                btnSkip.visibility = View.GONE
                btnNext.visibility = View.GONE
                btnContinue.visibility = View.VISIBLE
            } else {
                btnSkip.visibility = View.VISIBLE
                btnNext.visibility = View.VISIBLE
                btnContinue.visibility = View.GONE
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        viewPager = findViewById<ViewPager>(R.id.viewPager)!!
        indicator = findViewById<CircleIndicator>(R.id.indicator)!!
        tutorialTextArray = resources.getStringArray(R.array.tutorial_text_array)
        tutorialImages = resources.obtainTypedArray(R.array.tutorial_images_array)
        btnSkip = findViewById<Button>(R.id.button_tutorial_skip)!!
        btnNext = findViewById<Button>(R.id.buttonTutorialNext)!!
        btnContinue = findViewById<Button>(R.id.buttonTutorialContinue)!!
        // Created only after both arrays are loaded, because getCount and instantiateItem read
        // them.
        adapter = TutorialPagerAdapter()

        viewPager.adapter = adapter
        // Bound after the adapter is set, so the pager it reads already has its pages.
        indicator.setViewPager(viewPager)

        viewPager.addOnPageChangeListener(pageChangeListener)

        // Marks the tutorial done before leaving; finish removes this activity, so Back from
        // MainActivity does not return to it.
        btnSkip.setOnClickListener {
            AppPreferences.setTutorialCompleted(this)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        btnNext.setOnClickListener {
            val next = offsetPosition(1)

            // Example: on index 1 of 3 pages, next is 2 and the pager advances. Past the last
            // index the activity closes without storing completion.
            if (next < tutorialTextArray.size) {
                // move to next screen
                viewPager.currentItem = next
            } else {
                finish()
            }
        }

        btnContinue.setOnClickListener {
            AppPreferences.setTutorialCompleted(this)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

    }

}
