package com.torneren.android.app.application

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.ActionMode
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.appboy.Appboy
import com.appboy.ui.inappmessage.AppboyInAppMessageManager
import com.comscore.Analytics
import com.google.android.material.snackbar.Snackbar
import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.R
import com.torneren.android.app.activity.FullScreenVideoActivity
import com.torneren.android.app.activity.NotificationRouterActivity
import com.torneren.android.app.activity.SplashActivity
import com.torneren.android.app.activity.settings.SettingsActivity
import com.torneren.android.app.ads_analytics.AnalyticsService
import com.torneren.android.app.ads_analytics.MobileAdhesionAdFrag
import com.torneren.android.app.ads_analytics.firebase.FirebaseAnalyticsManager
import com.torneren.android.app.application.permissions.PermissionsActivity
import com.torneren.android.app.nowcast.NowcastActivity
import com.torneren.android.app.utils.HtmlListTagHandler
import com.torneren.android.app.utils.ViewUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.replaceBrokenHtmlListTags
import com.torneren.android.app.utils.kotlinextensions.setVisible
import com.torneren.android.app.utils.notification.cancelNotification

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import timber.log.Timber

import java.util.Locale

abstract class HTVActivity : PermissionsActivity(), CoroutineScope {
	/**
	 * Default dispatcher with a SupervisorJob, so one failing child does not cancel its siblings.
	 * onDestroy cancels only the children, which leaves the job itself usable.
	 */
	override val coroutineContext: CoroutineContext by lazy { Dispatchers.Default + SupervisorJob() + CoroutineName(LOG_TAG) }
	private val onStopCoroutineContext by lazy {
		Dispatchers.Default + SupervisorJob() + CoroutineName(LOG_TAG + "_onStopScope")
	}

	/**
	 * Jobs launched here are cancelled in every onStop. Only the children are cancelled, so the
	 * scope can be used again after the activity restarts.
	 */
	val onStopScope: CoroutineScope = CoroutineScope(onStopCoroutineContext)

	private var ccpaViewHolder: CCPAViewHolder? = null

	/**
	 * Lazy, so app is not read until first use.
	 */
	val firebaseAnalyticsManager: FirebaseAnalyticsManager by lazy { app.firebaseAnalyticsManager }
	@JvmField
	var meta: Meta? = null
	@JvmField
	var dataType: String? = null
	private var mActionMode: ActionMode? = null

	val app: Application
		get() = application as Application

	open val overlayRootId: Int
		get() = android.R.id.content

	/**
	 * True only between onResume and onPause.
	 */
	var isShowing = false
		private set

	override fun onCreate(savedInstanceState: Bundle?) {
		// Forces the decor view to be created before super.onCreate
		window.decorView
		super.onCreate(savedInstanceState)
	}

	override fun onActionModeStarted(mode: ActionMode) {
		super.onActionModeStarted(mode)
		this.mActionMode = mode

	}

	override fun onActionModeFinished(mode: ActionMode) {
		super.onActionModeFinished(mode)
		this.mActionMode = null

	}

	private fun endActionMode() {
		mActionMode?.finish()
	}

	override fun onStart() {
		Timber.tag(LOG_TAG).d("onStart")
		super.onStart()

		// The session opened here is closed in onStop under the same check, so the two calls stay
		// paired.
		if (Application.hasAppboySupport(this)) {
			Appboy.getInstance(this).openSession(this)
		}

		if (this is SplashActivity || this is FullScreenVideoActivity || this is NowcastActivity ||
			this is SettingsActivity
		) {
			// Don't show the CCPA link...
		} else {
			// A null config or a null or false ccpa_enabled returns from onStart entirely, so any
			// code added after this block would be skipped too.
			app.appConfig?.ccpa_enabled?.let {
				if (!it) return
			} ?: run {
				return
			}

			// 50dp in pixels, for example a density of 3.0 gives 150. The fallback is also 150.
			val bottomMargin = (resources?.displayMetrics?.density?.times(50))?.toInt() ?: 150
			// This is easier than inflating it into our root view as different callers have different root view layouts
			(window.findViewById<View>(overlayRootId) as ViewGroup).let { root ->

				if (root is RelativeLayout) {
					// The layout params type must match the root's class, so each supported parent
					// gets its own branch with an equivalent bottom-start position.
					val params = RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
						.apply {
							addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
							addRule(RelativeLayout.ALIGN_PARENT_START)
							this.bottomMargin = bottomMargin
						}
					// If create returns null, no view is added and the old holder reference is
					// replaced with null.
					ccpaViewHolder = CCPAViewHolder.create(root)?.also {
						it.setup()
						root.addView(it.containerView, params)
					}
				} else if (root is LinearLayout) {
					val params = LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
						.apply {
							gravity = Gravity.BOTTOM or Gravity.START
							this.bottomMargin = bottomMargin
						}
					ccpaViewHolder = CCPAViewHolder.create(root)?.also {
						it.setup()
						root.addView(it.containerView, params)
					}
				} else {
					val params = FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
						.apply {
							gravity = Gravity.BOTTOM or Gravity.START
							this.bottomMargin = bottomMargin
						}
					ccpaViewHolder = CCPAViewHolder.create(root)?.also {
						it.setup()
						root.addView(it.containerView, params)
					}
				}
			}
		}
	}

	override fun onResume() {
		Timber.tag(LOG_TAG).d("onResume")
		super.onResume()
		isShowing = true

		//Set up Braze in app messages
		if (!(this is SplashActivity || this is NotificationRouterActivity))
			// Registered here and unregistered in onPause. Both use the same exclusions so the
			// calls stay paired.
			AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this)

		Analytics.notifyEnterForeground()
	}

	override fun onPause() {
		Timber.tag(LOG_TAG).d("onPause")
		super.onPause()
		Analytics.notifyExitForeground()
		// Finishing the action mode triggers onActionModeFinished, which clears mActionMode.
		endActionMode()
		isShowing = false

		//Tear down Braze in app messages
		if (!(this is SplashActivity || this is NotificationRouterActivity)) AppboyInAppMessageManager.getInstance()
			.unregisterInAppMessageManager(this)
	}

	override fun onStop() {
		Timber.tag(LOG_TAG).d("onStop")
		// Cancels the children of the job in onStopCoroutineContext, which are the jobs launched
		// through onStopScope.
		onStopCoroutineContext.cancelChildren() // Cancel any job in this coroutine context to prevent leak from within activity lifecycle
		// Removes the view added in onStart, so each restart adds a fresh one instead of stacking
		// duplicates.
		ccpaViewHolder?.apply {
			(window.findViewById<View>(overlayRootId) as ViewGroup).removeView(this.containerView)
		}

		if (Application.hasAppboySupport(this)) {
			Appboy.getInstance(this).closeSession(this)
		}
		super.onStop()
	}

	override fun onDestroy() {
		// Cancel any job in this coroutine context to prevent leak from within activity lifecycle and ensure there
		// is no propagate error upwards in the hierarchy chain by using SupervisorJob.
		coroutineContext.cancelChildren()
		super.onDestroy()
	}

	override fun finish() {
		finish(true)
	}

	open fun finish(showTransition: Boolean) {
		// The guard stops a second call from running finish and its transition again.
		if (!isFinishing) {
			Timber.tag(LOG_TAG).d("finish()")
			super.finish()
			if (showTransition) {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
			}
		}
	}

	/**
	 * Every plain startActivity call animates. overridePendingTransition must follow the start or
	 * finish it applies to.
	 */
	override fun startActivity(intent: Intent?) {
		this.startActivity(intent, true)
	}

	fun startActivity(intent: Intent?, showTransition: Boolean) {
		super.startActivity(intent)
		if (showTransition) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
		}
	}

	/**
	 * sends Screen View Analytics for this HTVActivity's meta and dataType
	 */
	@JvmOverloads
	fun sendScreenViewAnalytics(coid: String? = null) {
		try {
			AnalyticsService.instance
				.sendScreenView(meta, dataType, coid)
		} catch (ex: Exception) {
			Timber.tag(LOG_TAG).e(ex, "error sending analytics")
		}
	}

	protected val mobileAdhesionFragment: MobileAdhesionAdFrag?
		get() = supportFragmentManager.findFragmentByTag("mobileAdhesionFrag") as MobileAdhesionAdFrag?

	@JvmOverloads
	protected fun setupMobileAdhesionAd(posArgument: String = "1") {
		// Adds the fragment only when the container exists and no fragment with this tag is
		// attached, so repeated calls never stack ads.
		if (findViewById<View>(com.elnefen.android.wptz.R.id.ad_frag_container) != null && mobileAdhesionFragment == null) {
			try {
				supportFragmentManager
					.beginTransaction()
					.add(
						com.elnefen.android.wptz.R.id.ad_frag_container,
						MobileAdhesionAdFrag.newInstance(posArgument),
						"mobileAdhesionFrag"
					)
					.commitAllowingStateLoss()
			} catch (ex: Exception) {
				Timber.tag(LOG_TAG).e(ex, "Error loading Mobile Adhesion ad")
			}
		}
	}

	//a toast displayed by the HTVActivity, to make sure it looks as we intend, use this one
	fun showHtvToast(message: String) {
		// Switches to Main because this scope runs on Default. Once onDestroy cancels the scope,
		// later toasts are not shown.
		launch(Dispatchers.Main) {
			val layout: View =
				layoutInflater.inflate(R.layout.toast, findViewById(R.id.toast_layout_root))

			(layout.findViewById(R.id.toast_text) as TextView?)?.apply {
				text = message
			}

			Toast(applicationContext).apply {
				setGravity(Gravity.CENTER_VERTICAL, 0, 0)
				duration = Toast.LENGTH_SHORT
				view = layout
				show()
			}
		}
	}

	fun toggleCCPAVisibility(visible: Boolean) {
		ccpaViewHolder?.apply {
			containerView?.setVisible(visible)
		}
	}

	//a toast displayed by the HTVActivity from a string resource, use this one
	fun showHtvToast(resId: Int) {
		// A resId of 0 is ignored.
		if (resId != 0) {

			val message = getString(resId)
			showHtvToast(message)
		}
	}

	/**
	 * Shows an in-app snackbar notification with the title at the top and the message below it.
	 * Tapping the body of the in-app notification will launch the intent.
	 *
	 * @param title The title of the message to display. This is what the message is regarding.
	 * @param message The main text of the message to display.
	 * @param launchActivityIntent The intent to launch if someone taps the notification.
	 */
	fun showInAppPushBanner(title: String?, message: String, launchActivityIntent: Intent) {
		val rootView = findViewById<View>(android.R.id.content)

		// An empty message, or no content view, shows nothing.
		if (message.isNotEmpty() && rootView != null) {
			launch(Dispatchers.Main) {
				val formattedMessage = when (title) {
					null -> message
					else -> {
						// Locale.US keeps uppercasing independent of the device locale. For
						// example, title "Alert" and message "a\nb" give "<b>ALERT</b><br/>a<br
						// />b".
						val htmlMessage = "<b>" + title.toUpperCase(Locale.US) + "</b><br/>" + message
						val replacedNewLinesForHtml = htmlMessage.replace("\n", "<br />")
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							(
								Html.fromHtml(
									replacedNewLinesForHtml.replaceBrokenHtmlListTags(),
									Html.FROM_HTML_MODE_LEGACY, null,
									HtmlListTagHandler(),
								)
								)
						} else {
							@Suppress("DEPRECATION") // if want to target N and above should use specific overloaded
							// method
							Html.fromHtml(replacedNewLinesForHtml, null, HtmlListTagHandler())
						}
					}
				}

				//Display a new in-app push banner
				val snackbar = Snackbar.make(rootView, formattedMessage, 5000) // 5 seconds

				snackbar.view.let {
					it.setBackgroundColor(
						ContextCompat.getColor(
							this@HTVActivity,
							R.color.push_snackbar_bg
						)
					)

					//Click action
					it.setOnClickListener {
						// Cancels the notification posted under id 1 before launching the intent.
						this@HTVActivity.cancelNotification(
							1
						)

						startActivity(launchActivityIntent)
						snackbar.dismiss()
					}
				}

				snackbar.show()
			}
		}
	}

	fun applyFlippityFloppityWorkaround() {
		//This is to work around an issue with Video on Android 8.1
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			// To prevent the video from flipping between Portrait and Landscape on API 27+, do this
			ViewUtils.lockScreenOrientation(
				this,
				1
			)
		}
	}

	/**
	 * Request codes are distinct, so results for each request can be told apart.
	 */
	companion object {
		const val PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 47
		const val REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_LIGHTNING_NEARBY = 55
		const val REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_STORM_APPROACHING = 65
		const val REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_FOLLOW_ME = 75
		const val REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_GENERIC = 85
		const val PERMISSION_REQUEST_EXTERNAL_FILE = 10
	}
}
