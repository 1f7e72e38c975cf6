/*
 * Monthly attendance record with present and working days kept as strings, plus an Int month
 * position.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class AttendanceContract(
    var month: String? = null,
    var presentDays: String? = null,
    var workingDays: String? = null,
    var monthPos: Int = 0
)
