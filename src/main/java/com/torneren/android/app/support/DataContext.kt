package com.torneren.android.app.support

/**
 * The screen's size, read once at start by the Application.
 */
object DataContext {
    var screenDensity: Float = 1f
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var initialized: Boolean = false
}
