/*
 * Reads posted notifications aloud, each prefixed with the posting app's label. Every notification
 * gets its own coroutine, which reads the current value of each PrefStore flow once. It then
 * applies the master switch, the package allow-list, the optional Bluetooth-only check and the
 * keyword filters, in that order.
 */
package ua.dorravan.ttsnotifier.services

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ua.dorravan.ttsnotifier.core.DeviceState
import ua.dorravan.ttsnotifier.core.Tts
import ua.dorravan.ttsnotifier.data.PrefStore

class NotifReaderService : NotificationListenerService() {
  /**
   * The Default dispatcher keeps preference reads and filtering off the main thread.
   */
  private val scope = CoroutineScope(Dispatchers.Default)
  override fun onNotificationPosted(sbn: StatusBarNotification) {
    scope.launch {
      val enabled = PrefStore.enabledFlow(this@NotifReaderService).first()
      if (!enabled) return@launch
      val allow = PrefStore.packagesFlow(this@NotifReaderService).first()
      if (!allow.contains(sbn.packageName)) return@launch
      val include = PrefStore.includeKeywordsFlow(this@NotifReaderService).first()
      val exclude = PrefStore.excludeKeywordsFlow(this@NotifReaderService).first()
      val btOnly = PrefStore.btOnlyFlow(this@NotifReaderService).first()
      if (btOnly) {
        if (!DeviceState.isBluetoothAudioConnected(this@NotifReaderService)) return@launch
      }
      val extras = sbn.notification.extras
      val title = extras.getCharSequence(android.app.Notification.EXTRA_TITLE)?.toString()?.trim().orEmpty()
      val text = extras.getCharSequence(android.app.Notification.EXTRA_TEXT)?.toString()?.trim().orEmpty()
      val big = extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT)?.toString()?.trim().orEmpty()
      // Empty parts are dropped and exact duplicates merged. For example, title "Ann", text "Hi"
      // and big text "Hi" give "Ann. Hi".
      val combined = listOf(title, text, big).filter { it.isNotEmpty() }.distinct().joinToString(". ")
      if (combined.isEmpty()) return@launch
      // Exclude keywords are checked before include keywords, using case-insensitive substring
      // matching. An empty include list lets everything through.
      if (exclude.any { combined.contains(it, ignoreCase = true) }) return@launch
      if(include.isEmpty() || include.any { combined.contains(it, ignoreCase = true) }){
        val label = try {
          packageManager.getApplicationLabel(packageManager.getApplicationInfo(sbn.packageName, 0)).toString()
        } catch (_: Exception) { sbn.packageName }
        Tts.say(this@NotifReaderService, "$label: $combined")
      }
    }
  }
}
