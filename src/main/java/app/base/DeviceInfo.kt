/*
 * Reads the build model and device name into locals when constructed.
 */
package app.base

import android.os.Build

class DeviceInfo {
    init {
        val model = Build.MODEL
        val device = Build.DEVICE
    }
}
