/*
 * Timetable header for a standard and division, carrying an optional list of TimeTableDetails
 * rows.
 */
package com.garnedor.intellinectsschool.stxaviers.models

import java.util.ArrayList

class TimeTable (
    var trno : Int = 0,
    var period : String? = null,
    var standard : String? = null,
    var division : String? = null,
    var timetableDetails: ArrayList<TimeTableDetails>? = null
)
