package ua.dorravan.ttsnotifier

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import ua.dorravan.ttsnotifier.core.Tts
import ua.dorravan.ttsnotifier.data.dataStore

val app: Context get() = RuntimeEnvironment.getApplication()

/** The engine that Tts speaks through, started as the system's engine starts once it is bound. */
fun speech(): ShadowTextToSpeech {
  fun field(name: String) = Tts::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)
  val engine = shadowOf(field("tts") as TextToSpeech)
  if (field("ready") == false) engine.onInitListener.onInit(TextToSpeech.SUCCESS)
  return engine
}

/** Runs the main looper until the condition holds; fails after five seconds. */
fun waitUntil(condition: () -> Boolean) {
  val end = System.currentTimeMillis() + 5000
  while (!condition()) {
    check(System.currentTimeMillis() < end) { "condition not met in time" }
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(5)
  }
}

/** The DataStore outlives each test's Application: every test starts from none stored. */
fun clearPrefs() {
  runBlocking { app.dataStore.edit { it.clear() } }
}

/** An installed app with a launcher entry, as the system's package manager knows it. */
fun installApp(pkg: String, label: String) {
  val info = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
  val pm = shadowOf(app.packageManager)
  pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
  pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = info } })
}
