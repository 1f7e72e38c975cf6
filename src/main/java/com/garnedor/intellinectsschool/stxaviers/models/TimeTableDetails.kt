/*
 * One timetable row: a period and a time plus one nullable String for each day field from mon to
 * sat.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class TimeTableDetails (
    var period: String? = null,
    var time: String? = null,
    var mon: String? = null,
    var tue: String? = null,
    var wed: String? = null,
    var thur: String? = null,
    var fri: String? = null,
    var sat: String? = null
)
