package com.video.master.function.template.entity

/**
 * Names of the per-clip config files inside a template folder: clip i (from 0) is "clip<i+1>.json",
 * numbered from 1 like the picFrame and picArt keys of config.json.
 */
object ClipNameHelper {
    /**
     * Example: index 2 gives "clip3.json".
     */
    fun getClipFileName(index: Int): String = "clip${index + 1}.json"
}
