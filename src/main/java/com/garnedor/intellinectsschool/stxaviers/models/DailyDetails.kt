/*
 * Pairs a date and a status, both nullable strings defaulting to null.
 */
package com.garnedor.intellinectsschool.stxaviers.models

class DailyDetails(var daily_date: String? = null, var status: String? = null)
