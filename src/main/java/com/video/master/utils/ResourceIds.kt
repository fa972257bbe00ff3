package com.video.master.utils

import com.video.master.application.WowApplication

// Resolves a string resource id by its name
fun getStringResourceId(name: String): Int {
    val context = WowApplication.getAppContext()
    // The package is fixed, so lookup ignores the running package name; an unknown name returns 0.
    return context.resources.getIdentifier(name, "string", "com.zalmevik.video.master")
}
