/*
 * Posts notifications straight into NotifReaderService.onNotificationPosted and checks the one
 * phrase, if any, that it speaks. Each test starts from cleared preferences with two installed
 * apps, where the allowed packages are com.bank and the uninstalled com.unknown. The service does
 * its work in its own coroutine scope, so the helper joins that scope's child jobs before reading
 * the spoken list.
 */
package ua.dorravan.ttsnotifier.services

import android.Manifest
import android.app.Notification
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Process
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.os.bundleOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import ua.dorravan.ttsnotifier.app
import ua.dorravan.ttsnotifier.clearPrefs
import ua.dorravan.ttsnotifier.data.PrefStore
import ua.dorravan.ttsnotifier.installApp
import ua.dorravan.ttsnotifier.speech

@RunWith(RobolectricTestRunner::class)
class NotifReaderServiceTest {
  /**
   * JUnit makes a new instance for each test, so each test gets a fresh service.
   */
  private val service = Robolectric.buildService(NotifReaderService::class.java).create().get()

  @Before fun setUp() {
    clearPrefs()
    installApp("com.bank", "Банк")
    installApp("com.other", "Інше")
    runBlocking { PrefStore.savePackages(app, "com.bank,com.unknown") }
  }

  /** What the service says of one posted notification, or null, once its work is done. */
  private fun said(title: String?, text: String?, big: String? = null, pkg: String = "com.bank"): String? {
    // Counting first keeps this notification's words apart from the greeting and earlier calls.
    // singleOrNull gives null for silence and also for more than one phrase.
    val spokenBefore = speech().spokenTextList.size
    val notification = Notification().apply {
      extras = bundleOf(Notification.EXTRA_TITLE to title, Notification.EXTRA_TEXT to text, Notification.EXTRA_BIG_TEXT to big)
    }
    service.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0))
    val work = NotifReaderService::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(service)
    // Only jobs that exist at this moment are joined.
    runBlocking { (work as CoroutineScope).coroutineContext.job.children.forEach { it.join() } }
    return speech().spokenTextList.drop(spokenBefore).singleOrNull()
  }

  @Test fun readsAnAllowListedAppsNotification() {
    val declared = app.packageManager.queryIntentServices(Intent(NotificationListenerService.SERVICE_INTERFACE), 0).single()
    assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, declared.serviceInfo.permission)
    // The phrase is the app label, a colon, the title, a full stop, then the text.
    assertEquals("Банк: Оплата. Списано 5 грн", said("Оплата", "Списано 5 грн"))
  }

  @Test fun readsOnlyWhenOnForAllowListedAppsAndBluetoothIfAsked() {
    runBlocking { PrefStore.setEnabled(app, false) }
    assertNull(said("a", "b"))
    runBlocking { PrefStore.setEnabled(app, true) }
    assertEquals("Банк: a. b", said("a", "b"))
    assertNull(said("a", "b", pkg = "com.other"))

    runBlocking { PrefStore.setBtOnly(app, true) }
    // With Bluetooth-only on and no Bluetooth output, nothing is read; an A2DP output device then
    // lets the same notification through.
    assertNull(said("a", "b"))
    shadowOf(service.getSystemService(AudioManager::class.java)).setOutputDevices(
      listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()))
    assertEquals("Банк: a. b", said("a", "b"))
  }

  @Test fun excludeKeywordsWinOverIncludeKeywords() {
    runBlocking { PrefStore.saveIncludeKeywords(app, "оплата, переказ"); PrefStore.saveExcludeKeywords(app, "реклама") }
    // An exclude hit wins even when an include keyword matches. Matching ignores case, so ПЕРЕКАЗ
    // matches переказ.
    assertNull(said("Оплата", "Реклама"))
    assertNull(said("Новини", "текст"))
    assertEquals("Банк: ПЕРЕКАЗ. 5 грн", said("ПЕРЕКАЗ", "5 грн"))
  }

  @Test fun dropsBlankAndRepeatedPartsAndFallsBackToThePackageName() {
    // The title is trimmed, and a big text equal to the text is not said twice.
    assertEquals("Банк: Оплата. 5 грн", said(" Оплата ", "5 грн", big = "5 грн"))
    assertNull(said(" ", null))
    // An allowed package with no installed app is named by its package name.
    assertEquals("com.unknown: Оплата", said("Оплата", null, pkg = "com.unknown"))
  }
}
