/*
 * Groups an Int month and year, each defaulting to 0, with a nullable list of daily details.
 */
package com.garnedor.intellinectsschool.stxaviers.models

import java.util.ArrayList

class DailyMain(var month: Int = 0, var year: Int = 0, var mArrDailyDetails: ArrayList<DailyDetails>? = null)
