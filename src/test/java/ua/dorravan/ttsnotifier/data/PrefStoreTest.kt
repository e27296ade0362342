/*
 * Checks PrefStore's defaults on a cleared store and how its save methods parse comma-separated
 * text.
 */
package ua.dorravan.ttsnotifier.data

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ua.dorravan.ttsnotifier.app
import ua.dorravan.ttsnotifier.clearPrefs

@RunWith(RobolectricTestRunner::class)
class PrefStoreTest {
  @Test fun parsesListsAndDefaults() = runBlocking {
    clearPrefs()
    assertEquals(emptySet<String>(), PrefStore.packagesFlow(app).first())
    assertEquals(true, PrefStore.enabledFlow(app).first())
    assertEquals(false, PrefStore.btOnlyFlow(app).first())

    // Packages are trimmed, blanks are dropped and duplicates are merged into a set, so " a, ,b,a"
    // reads back as {a, b}.
    PrefStore.savePackages(app, " a, ,b,a")
    assertEquals(setOf("a", "b"), PrefStore.packagesFlow(app).first())
    // Keywords keep their order and repeats as a list, only trimmed and with blanks dropped: "b,
    // a,,b " gives [b, a, b].
    PrefStore.saveIncludeKeywords(app, "b, a,,b ")
    assertEquals(listOf("b", "a", "b"), PrefStore.includeKeywordsFlow(app).first())
    PrefStore.saveExcludeKeywords(app, " x ,x")
    assertEquals(listOf("x", "x"), PrefStore.excludeKeywordsFlow(app).first())
    PrefStore.setEnabled(app, false)
    PrefStore.setBtOnly(app, true)
    assertEquals(false, PrefStore.enabledFlow(app).first())
    assertEquals(true, PrefStore.btOnlyFlow(app).first())
  }
}
