/*
 * Holds no state or methods; the launcher fragment only requests an instance.
 */
package com.video.master.function.home.ui.launcher2

import androidx.lifecycle.ViewModel

class Launcher2ViewModel : ViewModel() {
}
