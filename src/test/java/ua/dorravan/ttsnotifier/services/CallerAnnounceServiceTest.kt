/*
 * Drives CallerAnnounceService through the binder interface that telecom binds to, and checks both
 * the phrase it speaks and the response it sends back. A ContentProvider registered under the
 * contacts authority knows one number, which covers a known contact, an unknown number, a
 * non-phone handle and no handle. isActive is checked against RoleManager's shadow for the
 * call-screening role.
 */
package ua.dorravan.ttsnotifier.services

import android.Manifest
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.telecom.CallScreeningService
import android.telecom.CallScreeningService.ParcelableCallResponse
import android.telecom.ParcelableCall
import com.android.internal.telecom.ICallScreeningAdapter
import com.android.internal.telecom.ICallScreeningService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ua.dorravan.ttsnotifier.app
import ua.dorravan.ttsnotifier.speech
import ua.dorravan.ttsnotifier.waitUntil

@RunWith(RobolectricTestRunner::class)
class CallerAnnounceServiceTest {
  /** Stands in for the phone's contacts: one contact, found by number as PhoneLookup finds it. */
  class Contacts : ContentProvider() {
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
      MatrixCursor(projection).apply { if (uri.lastPathSegment == "+380501234567") addRow(arrayOf("Мама")) }
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
  }

  /** Hands one incoming call to the service as the system does; what was said, and the answer. */
  private fun screen(handle: Uri?): Pair<String, ParcelableCallResponse> {
    val engine = speech()
    var answer: ParcelableCallResponse? = null
    val service = Robolectric.buildService(CallerAnnounceService::class.java).create().get()
    // The call goes through onBind and the AIDL stub, so the service's answer arrives through the
    // adapter's onScreeningResponse.
    ICallScreeningService.Stub.asInterface(service.onBind(Intent(CallScreeningService.SERVICE_INTERFACE))).screenCall(
      object : ICallScreeningAdapter.Default() {
        override fun onScreeningResponse(callId: String?, component: ComponentName?, response: ParcelableCallResponse) {
          answer = response
        }
      },
      ParcelableCall.ParcelableCallBuilder().setId("call").setHandle(handle).setCannedSmsResponses(listOf())
        .setChildCallIds(listOf()).setConferenceableCallIds(listOf()).createParcelableCall())
    // The answer may be sent later from posted work, so the main looper is run until it arrives.
    waitUntil { answer != null }
    return engine.lastSpokenText to answer!!
  }

  @Test fun announcesTheCallerAndLetsTheCallRing() {
    // single() fails if the manifest declares no screening service or more than one.
    val declared = app.packageManager.queryIntentServices(Intent(CallScreeningService.SERVICE_INTERFACE), 0).single()
    assertEquals(Manifest.permission.BIND_SCREENING_SERVICE, declared.serviceInfo.permission)
    Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
    // An unknown tel number is read out as given, while a sip address or a missing handle gets
    // only the greeting.
    for ((handle, said) in listOf("tel:+380501234567" to "Вхідний дзвінок від Мама",
        "tel:0441112233" to "Вхідний дзвінок. Номер 0441112233", "sip:mama@example.org" to "Вхідний дзвінок",
        null to "Вхідний дзвінок")) {
      val (text, answer) = screen(handle?.let(Uri::parse))
      assertEquals(said, text)
      // Each case must let the call ring: it is not disallowed, rejected or silenced.
      assertFalse(answer.shouldDisallowCall() || answer.shouldRejectCall() || answer.shouldSilenceCall())
    }
  }

  @Test fun activeOnlyWhenTheRoleIsAvailableAndHeld() {
    val roles = shadowOf(app.getSystemService(RoleManager::class.java))
    assertFalse(CallerAnnounceService.isActive(app))
    roles.addAvailableRole(RoleManager.ROLE_CALL_SCREENING)
    // A role that is available but not held still counts as inactive.
    assertFalse(CallerAnnounceService.isActive(app))
    roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING)
    assertTrue(CallerAnnounceService.isActive(app))
  }
}
