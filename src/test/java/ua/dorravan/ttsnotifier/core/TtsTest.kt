/*
 * Checks through Robolectric's TextToSpeech shadow that Tts greets in Ukrainian at start, picks a
 * locale from the letters of each text, and builds a new engine after one fails to start.
 */
package ua.dorravan.ttsnotifier.core

import android.speech.tts.TextToSpeech
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ua.dorravan.ttsnotifier.app
import ua.dorravan.ttsnotifier.speech

@RunWith(RobolectricTestRunner::class)
class TtsTest {
  @Test fun appGreetsInUkrainianAtStart() {
    assertEquals("TTS Notifier готов", speech().lastSpokenText)
    assertEquals(Locale("uk", "UA"), speech().currentLanguage)
  }

  @Test fun localeFollowsTheLetters() {
    speech()
    // Only "Эх, съел" is expected in ru-RU. "ёж і кіт" has і and stays uk-UA, and plain Ukrainian
    // or Latin text falls back to uk-UA.
    for ((text, locale) in listOf("ёж і кіт" to "uk-UA", "Эх, съел" to "ru-RU", "Привіт" to "uk-UA",
        "добрий день" to "uk-UA", "Hello" to "uk-UA")) {
      Tts.say(app, text)
      assertEquals(text, speech().lastSpokenText)
      assertEquals(text, Locale.forLanguageTag(locale), speech().currentLanguage)
    }
  }

  @Test fun engineThatFailedToStartIsMadeAnew() {
    Tts::class.java.getDeclaredField("tts").apply { isAccessible = true }.set(null, null)
    Tts.say(app, "перша")
    speech().onInitListener.onInit(TextToSpeech.ERROR)
    Tts.say(app, "друга")
    assertEquals("друга", speech().lastSpokenText)
  }
}
