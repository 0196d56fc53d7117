// Stand-in for Firebase Analytics (not served here): events are only kept in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    private val logged = mutableListOf<Pair<String, Bundle>>()

    val events: List<Pair<String, Bundle>>
        get() = synchronized(logged) { logged.toList() }

    fun logEvent(name: String, params: Bundle) {
        synchronized(logged) { logged.add(name to params) }
    }

    companion object {
        private val instance = FirebaseAnalytics()

        fun getInstance(context: Context) = instance
    }
}
