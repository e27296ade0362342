/*
 * Builds the settings screen from PrefStore. Stored values fill the switches, keyword fields and
 * app allow-list once. Switch and tick changes are written back at once in lifecycleScope
 * coroutines, and the keyword fields are written only on the update button. Other buttons open the
 * system's notification-listener settings, ask for the call-screening role with contacts
 * permission, and speak a sample phrase through Tts. onResume refreshes the two status lines. The
 * launcher app list is read on the IO dispatcher, and the progress view is hidden once the adapter
 * has it.
 */
package ua.dorravan.ttsnotifier.ui

import android.Manifest
import android.app.NotificationManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ua.dorravan.ttsnotifier.core.Tts
import ua.dorravan.ttsnotifier.data.PrefStore
import ua.dorravan.ttsnotifier.databinding.ActivityMainBinding
import ua.dorravan.ttsnotifier.services.CallerAnnounceService
import ua.dorravan.ttsnotifier.services.NotifReaderService

/** The settings screen: what is read aloud, the system access it needs, and from which apps. */
class MainActivity : AppCompatActivity() {
  private lateinit var b: ActivityMainBinding
  /**
   * The allow-list is stored as one comma-joined string, e.g. {com.bank, com.news} becomes
   * "com.bank,com.news", which PrefStore splits back into a set.
   */
  private val apps = AppsAdapter { packages ->
    lifecycleScope.launch { PrefStore.savePackages(this@MainActivity, packages.joinToString(",")) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    b = ActivityMainBinding.inflate(layoutInflater)
    setContentView(b.root)

    b.btnNotifAccess.setOnClickListener { startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) }
    b.btnCallRole.setOnClickListener {
      // The caller's name is looked up in the contacts.
      requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 0)
      val rm = getSystemService(RoleManager::class.java)!!
      // Both requests start at once; the role request does not wait for the permission dialog's
      // result.
      startActivityForResult(rm.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING), 0)
    }
    b.btnUpdate.setOnClickListener {
      lifecycleScope.launch {
        // PrefStore splits the raw field text on commas and trims it, so "promo, ad" is stored as
        // [promo, ad].
        PrefStore.saveIncludeKeywords(this@MainActivity, b.etKeywordsInclude.text.toString())
        PrefStore.saveExcludeKeywords(this@MainActivity, b.etKeywordsExclude.text.toString())
      }
    }
    b.btnTest.setOnClickListener { Tts.say(this, "Перевірка: так звучатимуть сповіщення") }
    b.rvApps.adapter = apps
    b.etSearch.doAfterTextChanged { apps.filter(it.toString()) }

    lifecycleScope.launch {
      b.swEnabled.isChecked = PrefStore.enabledFlow(this@MainActivity).first()
      b.swBtOnly.isChecked = PrefStore.btOnlyFlow(this@MainActivity).first()
      // The list is joined with ", " for display, so a stored "bank,news" shows as "bank, news".
      b.etKeywordsInclude.setText(PrefStore.includeKeywordsFlow(this@MainActivity).first().joinToString(", "))
      b.etKeywordsExclude.setText(PrefStore.excludeKeywordsFlow(this@MainActivity).first().joinToString(", "))
      // Listening only after the stored values are shown, so showing them stores nothing.
      b.swEnabled.setOnCheckedChangeListener { _, on -> lifecycleScope.launch { PrefStore.setEnabled(this@MainActivity, on) } }
      b.swBtOnly.setOnCheckedChangeListener { _, on -> lifecycleScope.launch { PrefStore.setBtOnly(this@MainActivity, on) } }
      val selected = PrefStore.packagesFlow(this@MainActivity).first()
      // The current search text is passed in so that a query typed while the list was loading
      // still applies.
      apps.show(withContext(Dispatchers.IO) { launcherApps() }, selected, b.etSearch.text.toString())
      b.progressApps.visibility = View.GONE
    }
  }

  override fun onResume() {
    super.onResume()
    // Also when the user comes back from the system's settings.
    val nm = getSystemService(NotificationManager::class.java)!!
    b.tvNotifAccess.text =
      if (nm.isNotificationListenerAccessGranted(ComponentName(this, NotifReaderService::class.java))) "Доступ до сповіщень надано"
      else "Немає доступу до сповіщень"
    b.tvCallRole.text = if (CallerAnnounceService.isActive(this)) "Дзвінки оголошуються" else "Дзвінки не оголошуються"
  }

  /**
   * There is one entry per package even when it has several launcher activities, sorted by
   * lower-cased label.
   */
  private fun launcherApps(): List<AppEntry> =
    packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
      .distinctBy { it.activityInfo.packageName }
      .map { AppEntry(it.activityInfo.packageName, it.loadLabel(packageManager).toString(), it.loadIcon(packageManager)) }
      .sortedBy { it.label.lowercase() }
}
