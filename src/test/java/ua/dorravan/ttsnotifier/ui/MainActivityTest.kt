/*
 * Opens MainActivity with its launcher intent and checks each control against PrefStore: stored
 * values are shown, and clicks end up stored. open waits until the progress view is gone, which
 * happens only after the stored values and the app list are in place. Writes happen in coroutines,
 * so checks on the store poll with waitUntil. Views are reached by binding the content view again
 * rather than through the activity's own field.
 */
package ua.dorravan.ttsnotifier.ui

import android.Manifest
import android.app.NotificationManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ua.dorravan.ttsnotifier.R
import ua.dorravan.ttsnotifier.app
import ua.dorravan.ttsnotifier.clearPrefs
import ua.dorravan.ttsnotifier.data.PrefStore
import ua.dorravan.ttsnotifier.databinding.ActivityMainBinding
import ua.dorravan.ttsnotifier.databinding.ItemAppBinding
import ua.dorravan.ttsnotifier.installApp
import ua.dorravan.ttsnotifier.services.NotifReaderService
import ua.dorravan.ttsnotifier.speech
import ua.dorravan.ttsnotifier.waitUntil

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Before fun setUp() = clearPrefs()

  /** The screen as the launcher opens it, once the stored values and the app list are in. */
  private fun open(): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
      .setup().also { waitUntil { it.get().ui.progressApps.visibility == View.GONE } }

  /**
   * bind looks the views up under the given root, so these are the same views the activity
   * inflated.
   */
  private val MainActivity.ui get() = ActivityMainBinding.bind(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))

  private fun <T> stored(flow: (Context) -> Flow<T>) = runBlocking { flow(app).first() }

  /** The app rows but this app's own. */
  private fun MainActivity.rows(): List<ItemAppBinding> {
    val list = ui.rvApps
    // The test waits for the RecyclerView to lay out after a data change; otherwise childCount
    // would still count the old rows.
    waitUntil { !list.isLayoutRequested }
    // Only laid-out children are read, not the adapter's whole list, and this app's own launcher
    // entry is dropped by its label.
    return (0 until list.childCount).map { ItemAppBinding.bind(list.getChildAt(it)) }.filter { it.label.text != "TTS Notifier" }
  }

  @Test fun opensFromTheLauncherWithEveryView() {
    val screen = open().get()
    assertEquals(screen.getString(R.string.selected_apps), screen.ui.tvListTitle.text)
  }

  @Test fun enabledSwitchShowsAndStores() {
    val screen = open().get()
    assertTrue(screen.ui.swEnabled.isChecked)
    screen.ui.swEnabled.performClick()
    // The switch starts on from the default, and one click stores false.
    waitUntil { !stored(PrefStore::enabledFlow) }
  }

  @Test fun bluetoothOnlySwitchShowsAndStores() {
    runBlocking { PrefStore.setBtOnly(app, true) }
    val screen = open().get()
    assertTrue(screen.ui.swBtOnly.isChecked)
    screen.ui.swBtOnly.performClick()
    waitUntil { !stored(PrefStore::btOnlyFlow) }
  }

  @Test fun notificationAccessIsShownAndAskedFor() {
    val controller = open()
    val screen = controller.get()
    assertEquals("Немає доступу до сповіщень", screen.ui.tvNotifAccess.text)
    shadowOf(screen.getSystemService(NotificationManager::class.java))
      .setNotificationListenerAccessGranted(ComponentName(screen, NotifReaderService::class.java), true)
    // Pausing and resuming runs onResume again, which re-reads the access state.
    controller.pause().resume()
    assertEquals("Доступ до сповіщень надано", screen.ui.tvNotifAccess.text)
    screen.ui.btnNotifAccess.performClick()
    assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).nextStartedActivity.action)
  }

  @Test fun callScreeningRoleIsShownAndAskedFor() {
    val controller = open()
    val screen = controller.get()
    assertEquals("Дзвінки не оголошуються", screen.ui.tvCallRole.text)
    val roles = shadowOf(screen.getSystemService(RoleManager::class.java))
    roles.addAvailableRole(RoleManager.ROLE_CALL_SCREENING)
    roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING)
    controller.pause().resume()
    assertEquals("Дзвінки оголошуються", screen.ui.tvCallRole.text)
    screen.ui.btnCallRole.performClick()
    assertEquals(RoleManager.ROLE_CALL_SCREENING,
      shadowOf(screen).nextStartedActivityForResult.intent.getStringExtra(Intent.EXTRA_ROLE_NAME))
    // The role button also asks for contacts access, as a single permission in one request.
    assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
  }

  @Test fun keywordsAreShownAndStored() {
    runBlocking { PrefStore.saveIncludeKeywords(app, "bank,news") }
    val screen = open().get()
    assertEquals("bank, news", screen.ui.etKeywordsInclude.text.toString())
    screen.ui.etKeywordsInclude.setText("code")
    screen.ui.etKeywordsExclude.setText("promo, ad")
    screen.ui.btnUpdate.performClick()
    // Exclude is saved after include in the same coroutine, so once exclude is stored, include is
    // already there.
    waitUntil { stored(PrefStore::excludeKeywordsFlow) == listOf("promo", "ad") }
    assertEquals(listOf("code"), stored(PrefStore::includeKeywordsFlow))
  }

  @Test fun testButtonSpeaks() {
    val screen = open().get()
    speech()
    screen.ui.btnTest.performClick()
    assertEquals("Перевірка: так звучатимуть сповіщення", speech().lastSpokenText)
  }

  @Test fun appListShowsAndStoresTheAllowList() {
    installApp("com.news", "Новини")
    installApp("com.bank", "Банк")
    runBlocking { PrefStore.savePackages(app, "com.news,gone.app") }
    val rows = open().get().rows()
    // Rows sort by label, Банк before Новини, and the stored gone.app has no app and so no row.
    assertEquals(listOf("Банк" to false, "Новини" to true), rows.map { it.label.text to it.check.isChecked })
    rows[0].check.performClick()
    // Ticking Банк adds com.bank and keeps gone.app, and unticking Новини then removes only
    // com.news.
    waitUntil { stored(PrefStore::packagesFlow) == setOf("com.news", "gone.app", "com.bank") }
    rows[1].check.performClick()
    waitUntil { stored(PrefStore::packagesFlow) == setOf("gone.app", "com.bank") }
  }

  @Test fun searchFiltersByLabelOrPackageIgnoringCase() {
    installApp("com.bank", "Банк")
    installApp("com.news", "Новини")
    val screen = open().get()
    // "zzz" matches nothing, and the empty query brings every row back.
    for ((query, labels) in listOf("бАН" to listOf("Банк"), "COM.NEWS" to listOf("Новини"), "zzz" to listOf(),
        "" to listOf("Банк", "Новини"))) {
      screen.ui.etSearch.setText(query)
      assertEquals(query, labels, screen.rows().map { it.label.text })
    }
  }
}
