/*
 * Holds one news item; all four constructor arguments are required, though three may be null.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class News (var id : Int, var date: String?, var title: String?, var content: String?) {
}
