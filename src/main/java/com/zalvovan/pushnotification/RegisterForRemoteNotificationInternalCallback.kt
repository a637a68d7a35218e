/*
 * Completes internal push registration once a token lookup returns. A null token posts a failure
 * result to the optional listener on the handler. Otherwise the token is saved locally and sent to
 * the server with the stored update type and world.
 */
package com.zalvovan.pushnotification

import android.content.Context
import com.zalvovan.Result

internal class RegisterForRemoteNotificationInternalCallback(
    private val context: Context,
    private val updateType: String,
    private val savedWorld: String?,
    private val listener: ((result: Result) -> Unit)?
) : ((Pair<String, String?>) -> Unit) {

    override fun invoke(pair: Pair<String, String?>) {
        val registrationID = pair.second
        if (registrationID == null) {
            PushNotification.handler.post {
                listener?.invoke(
                    Result(
                        "GOOGLE_DOMAIN",
                        1048578,
                        -1,
                        pair.first
                    )
                )
            }
            return
        }

        PushNotification.getPushDM(context).saveRegistrationId(registrationID)
        // A null listener becomes a no-op, so the server update always gets a callback.
        PushNotification.updatePushToServer(
            context,
            registrationID,
            updateType,
            savedWorld,
            listener ?: { _: Result -> }
        )
    }
}
