/*
 * Holds an hour and minute, both 0 by default; Serializable so it can be passed through a Bundle.
 */
package com.dormerix.ui.models

import java.io.Serializable

data class TimeList(
    var hour: Int = 0,
    var minute: Int = 0
) : Serializable
