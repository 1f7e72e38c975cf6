/*
 * Mutable record of one child's profile, where every field is a nullable string set through a
 * single constructor.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class Child {

    var id: String? = null
    var child_name: String? = null
    var child_class: String? = null
    var child_division: String? = null
    var child_dp: String? = null
    var attendanceType: String? = null
    var garnedorID: String? = null
    var schoolBoard: String? = null
    var studentPassword: String? = null

    /**
     * This is the only constructor, and it takes all nine values by position in declaration order,
     * so callers pass each one even when null. The null initializers on the properties are
     * overwritten at once, and there is no no-argument form.
     */
    constructor(
        id: String?,
        child_name: String?,
        child_class: String?,
        child_division: String?,
        child_dp: String?,
        attendanceType: String?,
        garnedorID: String?,
        schoolBoard: String?,
        studentPassword: String?
    ) {
        this.id = id
        this.child_name = child_name
        this.child_class = child_class
        this.child_division = child_division
        this.child_dp = child_dp
        this.attendanceType = attendanceType
        this.garnedorID = garnedorID
        this.schoolBoard = schoolBoard
        this.studentPassword = studentPassword
    }
}
