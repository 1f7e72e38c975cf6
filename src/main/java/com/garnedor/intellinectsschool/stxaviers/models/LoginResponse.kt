/*
 * Mutable holder for a login reply; every property starts out null.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class LoginResponse{
    var message: String? = null
    var user: User? = null
    var valid: Boolean? = null
}
