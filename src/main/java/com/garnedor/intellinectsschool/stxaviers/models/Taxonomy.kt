/*
 * Wraps a single school category id that defaults to 0 when omitted.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class Taxonomy(
    var schoolCategoryId : Long = 0
)
