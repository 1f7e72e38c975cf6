/*
 * Holds a file name and two optional drawables, all mutable and null by default.
 */
package com.garnedor.intellinectsschool.stxaviers.models

import android.graphics.drawable.Drawable

class Attachment(
    var fileName: String? = null,
    var ic_download_left: Drawable? = null,
    var ic_download_right: Drawable? = null
)
