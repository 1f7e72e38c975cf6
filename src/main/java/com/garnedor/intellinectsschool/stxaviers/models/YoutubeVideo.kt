/*
 * Holds a video's id, title, url, date and description, all nullable Strings.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class YoutubeVideo(
    var id : String? = null,
    var title : String? = null,
    var url : String? = null,
    var date : String? = null,
    var description : String? = null
)
