/*
 * Exam for a standard, with a name, an Int number defaulting to 0 and a nullable list of detail
 * rows.
 */
package com.garnedor.intellinectsschool.stxaviers.models

import java.util.ArrayList

class ExamTimetable(
    var trno: Int? = 0, var exam_name: String? = null, var standard: String? = null,
    var exam_details: ArrayList<ExamTimetableDetails>? = null
)
