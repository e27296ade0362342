/*
 * Speaks a ready phrase through Tts once each time the application process starts.
 */
package ua.dorravan.ttsnotifier.core

import android.app.Application

class App: Application(){
  override fun onCreate(){
    super.onCreate()
    Tts.say(this, "TTS Notifier готов")
  }
}
