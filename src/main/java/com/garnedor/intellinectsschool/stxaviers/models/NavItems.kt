/*
 * Navigation entry: required text, a nullable drawable Int, and an optional second one defaulting
 * to null.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class NavItems(
        var nav_text: String,
        var nav_drawable: Int?,
        var nav_drawableWhite: Int? = null
) {
}
