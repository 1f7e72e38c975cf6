/*
 * Links a Room to an id and a nullable write-permission flag.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class UserRoom {
    var id : Int = 0
    var ofChatRoom : Room? = null
    var writePermission : Boolean? = null
}
