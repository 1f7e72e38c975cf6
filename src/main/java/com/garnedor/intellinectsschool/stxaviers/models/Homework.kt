/*
 * Mutable holder for one homework entry; id defaults to 0 and every other property to null.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class Homework (
    var id : Int = 0,
    var standard: String? = null,
    var division: String? = null,
    var subject: String? = null,
    var content: String? = null,
    var image: String? = null,
    var date: String? = null,
    var title: String? = null
)
