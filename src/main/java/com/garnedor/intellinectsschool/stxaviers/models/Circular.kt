/*
 * Post record with content, title, attachment, date and standard, all nullable strings.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class Circular(
    var id: String? = null,
    var postContent: String? = null,
    var postTitle: String? = null,
    var postAttachment: String? = null,
    var postDate: String? = null,
    var standard: String? = null
)
