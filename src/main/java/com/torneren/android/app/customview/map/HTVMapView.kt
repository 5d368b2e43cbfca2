/*
 * Wraps a Google MapView in a FrameLayout and shows one GeoMap's camera position, map style and
 * GeoJSON features on it. initialize() drives the MapView through create, start and resume itself
 * and asks for the GoogleMap asynchronously, while configure() stores the GeoMap. Either the map
 * or the GeoMap may arrive first, so both paths call centerCamera and setStyleAndGeoJSON, which do
 * nothing until both are set. destroy() runs pause, stop and destroy and allows initialize to run
 * again.
 */
package com.torneren.android.app.customview.map

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.data.geojson.GeoJsonLayer
import com.elnefen.magnumapi.network.model.GeoMap
import com.torneren.android.app.R
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import org.json.JSONObject
import timber.log.Timber

class HTVMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var geoMap: GeoMap? = null
    private var googleMap: GoogleMap? = null
    private val mapView: MapView = inflate(context, R.layout.view_google_map, this)
        .findViewById(R.id.mapView)

    var isInitialized = false
        private set
    /**
     * Read on every touch dispatch, so changing it takes effect from the next event.
     */
    var allowPanAndZoom = true

    fun initialize() {
        if (!isInitialized) {
            MapsInitializer.initialize(context.applicationContext)
            // The view runs its own lifecycle here, so the map is live as soon as initialize is
            // called.
            mapView.onCreate(null)
            mapView.onStart()
            mapView.onResume()

            mapView.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(map: GoogleMap?) {
                    googleMap = map
                    googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    centerCamera()
                    setStyleAndGeoJSON()
                }
            })
            // Set before onMapReady fires, so a second initialize while the map is still loading
            // does nothing.
            isInitialized = true
        }
    }

    fun configure(map: GeoMap) {
        geoMap = map
        setStyleAndGeoJSON()
        centerCamera()
    }

    /**
     * Removes markers and GeoJSON layers and hides the base tiles, but keeps both the GoogleMap
     * and the GeoMap.
     */
    fun clear() {
        googleMap?.run {
            clear()
            mapType = GoogleMap.MAP_TYPE_NONE
        }
    }

    /**
     * Only acts after initialize, so calling it twice is harmless.
     */
    fun destroy() {
        if (isInitialized) {
            mapView.onPause()
            mapView.onStop()
            mapView.onDestroy()
            isInitialized = false
        }
    }

    private fun centerCamera() {
        googleMap?.let { map ->
            geoMap?.let { geoMap ->
                map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            geoMap.center.latitude,
                            geoMap.center.longitude
                        ), geoMap.zoom.toFloat()
                    )
                )
            }
        }
    }

    private fun setStyleAndGeoJSON() {
        googleMap?.let { map ->
            geoMap?.let { geoMap ->
                val success = map.setMapStyle(MapStyleOptions(geoMap.style ?: ""))
                Timber.tag(LOG_TAG).d("parsing map style. success: $success")

                // Each call adds a new layer without removing earlier ones, so only clear() takes
                // them off.
                geoMap.geoJSON?.let { geoJson ->
                    GeoJsonLayer(map, JSONObject(geoJson)).run {
                        defaultPointStyle.icon =
                            BitmapDescriptorFactory.fromResource(R.drawable.map_marker)
                        addLayerToMap()
                    }
                }
            }
        }
    }

    // Keeps scrolling parents from stealing map gestures; swallows all touches when panning is disabled
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false leaves the gesture unconsumed, so the map never sees the touch.
        return if (allowPanAndZoom) {
            parent?.requestDisallowInterceptTouchEvent(true)
            super.dispatchTouchEvent(ev)
        } else false
    }
}
