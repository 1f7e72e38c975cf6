/*
 * Facility record with an Int id defaulting to 0 and nullable text fields, including active kept
 * as a string.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class FacilityDetails(
    var id: Int = 0,
    var name: String? = null,
    var active: String? = null,
    var link: String? = null,
    var details: String? = null,
    var class_details: String? = null
)
