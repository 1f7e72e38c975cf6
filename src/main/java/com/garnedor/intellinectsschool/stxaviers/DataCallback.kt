/*
 * Callback interface that delivers a response string; only a success path is declared.
 */
package com.garnedor.intellinectsschool.stxaviers

interface DataCallback {
    fun onSuccess(response: String)
}
