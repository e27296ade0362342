package ua.dorravan.ttsnotifier.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/** The one Preferences DataStore of the process, behind PrefStore. */
val Context.dataStore by preferencesDataStore(name = "settings")
