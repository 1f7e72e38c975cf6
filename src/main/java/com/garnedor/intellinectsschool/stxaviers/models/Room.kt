/*
 * Room built from a nullable name; the icon bytes, extension, display name and flag start as null,
 * 0 or false.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class Room (
    var name : String?
) {
    var id : Long = 0
    var roomIcon : ByteArray? = null
    var imageExt  : String? = null
    var displayName  : String? = null
    var isClassChatRoom = false
}
