/*
 * Holds app-wide constants, namely the in-app product ID and key/value strings for level and quiz
 * choices, plus a two-digit time formatter.
 */
package com.dormerix.utils

import java.text.DecimalFormat

class StaticData {
    companion object {
        const val ADS_FREE_IN_APP_ID = "com.dormerix.premium"

        var LEVEL_TYPE : String = "level_type"
        var LEVEL_NORMAL : String = "level_normal"
        var LEVEL_MEDIUM : String = "level_medium"
        var LEVEL_HARD : String = "level_hard"


        var QUIZ_TYPE : String = "quiz_type"
        var QUIZ_1 : String = "quiz_1"
        var QUIZ_2 : String = "quiz_2"
        var QUIZ_3 : String = "quiz_3"

        fun getTimeFormat(time:Int) : String {
            // Pads to at least two digits: 5 gives "05", 12 stays "12" and 123 stays "123".
            return DecimalFormat("00").format(time)
        }

        fun myLog(tag:String, msg:String) {
        }
    }
}
