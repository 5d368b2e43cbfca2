package com.torneren.android.app.videoplayer.progresstracking

// value 0 to 1, where 1 == 100%
data class PercentageTrigger(
    val percentage: Float,
    override val onTriggered: () -> Unit
): VideoProgressTrigger()
