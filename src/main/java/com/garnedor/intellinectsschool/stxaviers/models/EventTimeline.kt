/*
 * Event record with Long start and end values defaulting to 0, nullable venue and contact text,
 * and an all-day flag.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class EventTimeline(
    var id: Int = 0,
    var startDate: Long = 0,
    var endDate: Long = 0,
    var recurrenceDate: String? = null,
    var venue: String? = null,
    var contactName: String? = null,
    var contactPhone: String? = null,
    var isAllDay: Boolean = false
)
