/*
 * Mutable holder for one posted message; every parameter defaults to null or 0, so Kotlin also
 * generates a no-argument constructor.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class Message (
    var trno : Int? = 0,
    var postDateGmt: String? = null,
    var postContent: String? = null,
    var postTitle: String? = null,
    var standard: String? = null,
    var division: String? = null,
    var teacher: String? = null,
    var image: String? = null,
    var content: String? = null,
    var date: String? = null
)
