/*
 * One exam row with date, time, subject, paper type and syllabus, all nullable strings.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class ExamTimetableDetails(
    var exam_date: String? = null, var exam_time: String? = null,
    var subject: String? = null, var type_of_paper: String? = null, var syllabus: String? = null
)
