// Stand-in for Google Mobile Ads initialization (not served here): no mediation adapters.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}

class InitializationStatus(val adapterStatusMap: Map<String, AdapterStatus>)

interface AdapterStatus {
    val initializationState: State
    val description: String
    val latency: Int

    enum class State { NOT_READY, READY }
}
