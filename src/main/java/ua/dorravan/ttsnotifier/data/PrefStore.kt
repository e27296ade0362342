/*
 * Stores notification-filter settings: a package list, include and exclude keyword lists, an
 * enabled switch and a bt-only flag. Each setting pairs a suspend writer that stores the raw value
 * with a Flow reader that parses or defaults it on every emission. List settings are kept as one
 * comma-separated string, so cleanup happens on read, not on write.
 */
package ua.dorravan.ttsnotifier.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/* ---------- примитивная обёртка над Preferences DataStore ---------- */
object PrefStore {
    /* ключи */
    private val KEY_PACKAGES  = stringPreferencesKey ("packages_csv")
    private val KEY_INCLUDE   = stringPreferencesKey ("include_keywords_csv")
    private val KEY_EXCLUDE   = stringPreferencesKey ("exclude_keywords_csv")
    private val KEY_ENABLED   = booleanPreferencesKey("enabled")
    private val KEY_BT_ONLY   = booleanPreferencesKey("bt_only")

    /* --- пакеты --- */
    suspend fun savePackages(ctx: Context, csv: String) {
        // Saves the text verbatim, with no trimming or deduplication; packagesFlow does that when
        // reading.
        ctx.dataStore.edit { it[KEY_PACKAGES] = csv }
    }

    /**
     * Splits on commas, trims, and drops blanks, then collapses duplicates into a Set. For
     * example, " a.b, ,c.d,a.b" becomes {"a.b","c.d"}, and a missing key gives an empty set.
     */
    fun packagesFlow(ctx: Context): Flow<Set<String>> =
        ctx.dataStore.data.map { prefs ->
            prefs[KEY_PACKAGES]
                .orEmpty()
                .split(',')
                .map(String::trim)
                .filter(String::isNotEmpty)
                .toSet()
        }

    /* --- include-keywords --- */
    suspend fun saveIncludeKeywords(ctx: Context, csv: String) {
        ctx.dataStore.edit { it[KEY_INCLUDE] = csv }
    }

    /**
     * Same parsing as packagesFlow but returns a List, so order and duplicates survive: "news,
     * ,news" gives ["news","news"].
     */
    fun includeKeywordsFlow(ctx: Context): Flow<List<String>> =
        ctx.dataStore.data.map { prefs ->
            prefs[KEY_INCLUDE]
                .orEmpty()
                .split(',')
                .map(String::trim)
                .filter(String::isNotEmpty)
        }

    /* --- exclude-keywords --- */
    suspend fun saveExcludeKeywords(ctx: Context, csv: String) {
        ctx.dataStore.edit { it[KEY_EXCLUDE] = csv }
    }

    /**
     * A missing or blank value yields an empty list.
     */
    fun excludeKeywordsFlow(ctx: Context): Flow<List<String>> =
        ctx.dataStore.data.map { prefs ->
            prefs[KEY_EXCLUDE]
                .orEmpty()
                .split(',')
                .map(String::trim)
                .filter(String::isNotEmpty)
        }

    /* --- master-switch --- */
    suspend fun setEnabled(ctx: Context, value: Boolean) {
        ctx.dataStore.edit { it[KEY_ENABLED] = value }
    }

    /**
     * An absent key reads as true, so this stays enabled until setEnabled(false) is written.
     */
    fun enabledFlow(ctx: Context): Flow<Boolean> =
        ctx.dataStore.data.map { prefs -> prefs[KEY_ENABLED] ?: true }

    /* --- bt-only --- */
    suspend fun setBtOnly(ctx: Context, value: Boolean) {
        ctx.dataStore.edit { it[KEY_BT_ONLY] = value }
    }

    /**
     * An absent key reads as false.
     */
    fun btOnlyFlow(ctx: Context): Flow<Boolean> =
        ctx.dataStore.data.map { prefs -> prefs[KEY_BT_ONLY] ?: false }
}
