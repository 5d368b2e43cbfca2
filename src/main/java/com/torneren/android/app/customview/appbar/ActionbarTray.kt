/*
 * Hosts an alert carousel pager and a nowcast slot inside the inflated tray layout. onViewCreated
 * builds the pager adapter, a carousel adapter, the rotation controller and the nowcast views
 * manager. onActivityCreated then gets the activity-scoped AppbarViewModel and forwards its
 * rotation and slide events to that controller, so carouselRotator must already exist by then. A
 * user swipe that settles asks the view model to stop rotation. Callers push alerts and nowcast
 * data in, and the visibility and lifecycle calls pause or resume rotation.
 */
package com.torneren.android.app.customview.appbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.elnefen.magnumapi.network.model.content.NewsAlert
import com.elnefen.magnumapi.network.model.data.NowcastData
import com.torneren.android.app.R
import com.torneren.android.app.customview.appbar.carousel.AlertsPagerAdapter
import com.torneren.android.app.customview.appbar.carousel.Carousel
import com.torneren.android.app.customview.appbar.carousel.CarouselAdapterImpl
import com.torneren.android.app.customview.appbar.carousel.CarouselRotatorImpl
import com.torneren.android.app.customview.appbar.nowcast.NowcastViewsManager
import com.torneren.android.app.utils.doOnChange

/** A revealable tray below app bar that contains drop downs, nowcast icons etc.*/
class ActionbarTray : Fragment(){
    /**
     * Set in setupAlertsDropdown; onActivityCreated, onResume, onPause and the dropdown methods
     * all read it, so they rely on onViewCreated having run first.
     */
    private lateinit var carouselRotator: Carousel.RotationController
    /**
     * The nowcast view currently attached to nowcastContainer, or null when none is shown;
     * updateNowcast compares new views against it.
     */
    private var activeNowcast: View? = null
    private lateinit var nowcastViewsManager: NowcastViewsManager
    private lateinit var appbarViewModel: AppbarViewModel
    private lateinit var pagerAdapter: AlertsPagerAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.appbar_tray, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupAlertsDropdown()
        val nowcastContainer = requireView().findViewById<RelativeLayout>(R.id.nowcastContainer)!!
        setupNowcastHolder(nowcastContainer)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            // Scoped to the activity, so fragments of the same activity share this view model
            // instance.
            appbarViewModel = ViewModelProviders.of(it, AppbarViewModelFactory()).get(AppbarViewModel::class.java)
            viewLifecycleOwner.doOnChange(appbarViewModel.alertCarouselRotating) {
                isRotating ->
                  carouselRotator.toggleAutoLoop(isRotating)
            }
            viewLifecycleOwner.doOnChange(appbarViewModel.alertCarouselSlideEvent, carouselRotator::slide)
         }
    }

    private fun setupNowcastHolder(nowcastContainer: ViewGroup) {
        nowcastViewsManager = NowcastViewsManager(nowcastContainer)
    }

    private fun setupAlertsDropdown(){
        pagerAdapter = AlertsPagerAdapter(childFragmentManager)
        val adapter : Carousel.Adapter = CarouselAdapterImpl(requireView().findViewById(R.id.alertsCarouselPager))
        carouselRotator = CarouselRotatorImpl(adapter)
        requireView().findViewById<ViewPager>(R.id.alertsCarouselPager).apply {
            this.adapter = pagerAdapter
            // Keeps one page on each side of the current page created.
            offscreenPageLimit = 1
        }.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            // Last state reported by the pager; 0 equals SCROLL_STATE_IDLE, so the first callback
            // never counts as a swipe.
            private var previousState = 0

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {
                // A user swipe stops the automatic rotation
                if(previousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING){
                    // Goes through the view model rather than the rotator directly.
                    appbarViewModel.toggleCarouselRotation(false)
                }
                previousState = state
            }
        })
    }

    fun updateAlertsData(alerts: Array<NewsAlert>) {
        pagerAdapter.updateAlerts(alerts)
    }

    fun showDropdown() {
        requireView().findViewById<ViewPager>(R.id.alertsCarouselPager)?.visibility = View.VISIBLE
        carouselRotator.resume()
    }

    fun hideDropdown() {
        requireView().findViewById<ViewPager>(R.id.alertsCarouselPager)?.visibility = View.GONE
        carouselRotator.pause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only while the dropdown is shown, so a hidden dropdown stays paused after the
        // fragment resumes.
        if (requireView().findViewById<ViewPager>(R.id.alertsCarouselPager)?.visibility == View.VISIBLE) carouselRotator.resume()
    }

    override fun onPause() {
        carouselRotator.pause()
        super.onPause()
    }

    /**
     * Null data, or data for which the manager returns no view, removes any shown view. Otherwise
     * the returned view replaces the active one only when it is a different instance, so repeated
     * updates yielding the same view leave the layout untouched.
     */
    fun updateNowcast(newData : NowcastData?) {
        if(newData == null) {
            activeNowcast?.also {
                requireView().findViewById<RelativeLayout>(R.id.nowcastContainer).removeView(it)
                activeNowcast = null
            }
            return
        }

        // With no attached activity, the non-null update is dropped.
        activity?.let {

            val nowcastView = nowcastViewsManager.getView(newData, it)
            if (nowcastView == null) {
                activeNowcast?.also {
                    requireView().findViewById<RelativeLayout>(R.id.nowcastContainer).removeView(it)
                    activeNowcast = null
                }
                return
            }

            if(nowcastView != activeNowcast) {
                requireView().findViewById<RelativeLayout>(R.id.nowcastContainer).removeView(activeNowcast)
                requireView().findViewById<RelativeLayout>(R.id.nowcastContainer).addView(nowcastView)
                activeNowcast = nowcastView
            }
        }
    }
}
