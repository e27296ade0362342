/*
 * Keeps one lazily created TextToSpeech engine shared by all callers and speaks text in a language
 * picked from its letters. The first say call creates the engine and speaks only after the init
 * callback reports success.
 */
package ua.dorravan.ttsnotifier.core

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

object Tts {
  private var tts: TextToSpeech? = null
  private var ready = false

  @Synchronized
  fun say(ctx: Context, text: String){
    val locale = detectLocale(text)
    if(tts==null){
      tts = TextToSpeech(ctx.applicationContext){ status ->
        ready = (status == TextToSpeech.SUCCESS)
        // If init fails, the engine is released and cleared, so the next say call tries to create
        // a new one.
        if(!ready){ tts?.shutdown(); tts = null }
        tts?.language = locale
        if(ready) tts?.speak(text, TextToSpeech.QUEUE_ADD, null, "tts-notifier")
      }
    }else{
      tts?.language = locale
      // Calls made while the first engine is still initialising find ready false and are not
      // spoken.
      if(ready) tts?.speak(text, TextToSpeech.QUEUE_ADD, null, "tts-notifier")
    }
  }

  private fun detectLocale(text:String): Locale {
    // Проста евристика: якщо є 'і','ї','є','ґ' — укр; якщо є ёъэ — ру; інакше 'uk-UA'
    val t = text.lowercase(java.util.Locale.ROOT)
    val hasUa = t.contains("[іїєґ]".toRegex())
    val hasRu = t.contains("[ёъэ]".toRegex())
    val hasCyr = t.contains("[а-яёіїєґ]".toRegex())
    // Ukrainian letters win over Russian ones, and every other case yields uk-UA. For example,
    // "ёлка" gives ru-RU and "hello" gives uk-UA.
    return when {
      hasUa -> Locale("uk","UA")
      hasRu -> Locale("ru","RU")
      hasCyr -> Locale("uk","UA")
      else -> Locale("uk","UA")
    }
  }
}
