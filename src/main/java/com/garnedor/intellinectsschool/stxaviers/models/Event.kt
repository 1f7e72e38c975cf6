package com.garnedor.intellinectsschool.stxaviers.models

/**
 * One school event with its timeline; the events screen sorts these by start date and gives each
 * a left and right colour and an icon (a drawable resource id) for its card.
 */
class Event(
    var id: Int = 0,
    var title: String? = null,
    var description: String? = null,
    var eventTimeline: EventTimeline? = null,
    var leftColor: Int = 0,
    var rightColor: Int = 0,
    var icon: Int = 0
) : Comparable<Event> {

    override fun compareTo(other: Event): Int =
        (eventTimeline?.startDate ?: 0L).compareTo(other.eventTimeline?.startDate ?: 0L)
}
