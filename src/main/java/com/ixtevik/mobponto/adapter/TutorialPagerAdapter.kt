/*
 * Shows a tutorial as swipeable pages, filling each page from the same position of three parallel
 * arrays: titles, image resource ids and descriptions. On the last page it swaps the next button
 * for the continue button. The pager calls instantiateItem to inflate and attach a page, then uses
 * the returned view itself as the page key, which isViewFromObject compares and destroyItem
 * removes. The page count comes from titles alone, so the image and description arrays need at
 * least as many entries.
 */
package com.ixtevik.mobponto.adapter

import android.content.Context
import android.content.res.TypedArray
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ixtevik.mobponto.R

class TutorialPagerAdapter: PagerAdapter, ViewPager.OnPageChangeListener {

    private val context: Context
    private val titles: Array<String>
    private val images: TypedArray
    private val descriptions: Array<String>
    private val nextButton: Button
    private val continueButton: Button

    private var inflater: LayoutInflater? = null

    constructor(context: Context,
                forYourCompanyTitleArray: Array<String>,
                forYourCompanyImagesArray: TypedArray,
                forYourCompanyDescriptionArray: Array<String>,
                btnNext: Button,
                btnContinue: Button) : super() {
        this.context = context
        this.titles = forYourCompanyTitleArray
        this.images = forYourCompanyImagesArray
        this.descriptions = forYourCompanyDescriptionArray
        this.nextButton = btnNext
        this.continueButton = btnContinue
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity comparison holds because instantiateItem returns the inflated view itself as
        // the key.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val itemView = inflater!!.inflate(R.layout.item_for_your_company, container, false)

        val imageView = itemView.findViewById<ImageView>(R.id.itemForYourCompanyImage)!!
        // If the images array has no resource at this position, the fallback -1 is passed on.
        imageView.setImageResource(images.getResourceId(position, -1))

        val tvTitle = itemView.findViewById<TextView>(R.id.itemForYourCompanyTitle)!!
        tvTitle.text = titles[position]

        val tvDescription = itemView.findViewById<TextView>(R.id.itemForYourCompanyDescription)!!
        tvDescription.text = descriptions[position]

        // The adapter attaches the page to the container itself before returning it.
        container.addView(itemView)

        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun onPageSelected(position: Int) {
        // With 4 titles, page 3 shows continue while pages 0 to 2 show next.
        if (position == titles.size - 1) {
            nextButton.visibility = View.GONE
            continueButton.visibility = View.VISIBLE
        } else {
            nextButton.visibility = View.VISIBLE
            continueButton.visibility = View.GONE
        }
    }

    /**
     * Left empty, since only page selection changes the buttons.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(status: Int) {
    }
}
