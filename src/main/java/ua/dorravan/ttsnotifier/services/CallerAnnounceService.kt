/*
 * Speaks each screened incoming call aloud and then lets the call through unchanged. The phrase
 * names the contact when the number matches one, falls back to the raw number otherwise, and omits
 * both when there is no tel: handle. isActive checks whether this app holds the call-screening
 * role.
 */
package ua.dorravan.ttsnotifier.services

import android.app.role.RoleManager
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallScreeningService
import ua.dorravan.ttsnotifier.core.Tts

class CallerAnnounceService : CallScreeningService() {

  override fun onScreenCall(callDetails: Call.Details) {
    val handle = callDetails.handle
    // Only tel: handles give a number, so a null handle or any other scheme leads to the bare
    // announcement.
    val numberStr = if (handle != null && handle.scheme == "tel") handle.schemeSpecificPart else null

    val phrase = if (numberStr != null) {
      val name = resolveContactName(this, numberStr)
      if (name != null) "Вхідний дзвінок від $name" else "Вхідний дзвінок. Номер $numberStr"
    } else "Вхідний дзвінок"

    Tts.say(this, phrase)

    // All three flags are false, so the call rings normally, and a response is still sent.
    val response = CallScreeningService.CallResponse.Builder()
      .setDisallowCall(false)
      .setSilenceCall(false)
      .setRejectCall(false)
      .build()
    respondToCall(callDetails, response)
  }

  companion object {
    fun isActive(ctx: Context): Boolean {
      val rm = ctx.getSystemService(RoleManager::class.java)
      return try {
        // Any exception from RoleManager counts as not active.
        rm != null && rm.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING) &&
          rm.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
      } catch (_: Exception) { false }
    }

    private fun resolveContactName(ctx: Context, number: String): String? {
      return try {
        // Returns the display name from the first PhoneLookup match, or null when there is no row,
        // no cursor or a failure.
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        ctx.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)
          ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
      } catch (e: Exception) { null }
    }
  }
}
