/*
 * Checks whether any current audio output device is a Bluetooth classic or Bluetooth LE device, so
 * callers can make speech depend on it.
 */
package ua.dorravan.ttsnotifier.core

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager

object DeviceState {
  fun isBluetoothAudioConnected(ctx: Context): Boolean {
    val am = ctx.getSystemService(AudioManager::class.java) ?: return false
    val outs = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
    for (d in outs) {
      val t = d.type
      // The first match among these four types returns true, and wired or built-in outputs are
      // skipped.
      if (t == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
          t == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
          t == AudioDeviceInfo.TYPE_BLE_HEADSET ||
          t == AudioDeviceInfo.TYPE_BLE_SPEAKER) return true
    }
    return false
  }
}
