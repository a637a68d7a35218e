/*
 * Bridges a WebView file chooser to the system photo picker. show stores the callback and mode in
 * companion state and starts this activity. onCreate then launches the single or multiple
 * image-only picker, and sendCallback delivers the chosen URIs before finishing. Because the state
 * is static, a second show replaces the first caller's callback.
 */
package com.zalvovan.uiview.internal.webkit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

internal class PhotoPicker: AppCompatActivity() {
    /**
     * Registered as a property initializer, so registration happens before the activity starts, as
     * the result API requires; a cancelled pick yields an empty list.
     */
    private val pickMedia: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            val uriList = uri?.let { listOf(it) } ?: emptyList()
            sendCallback(uriList)
        }

    private val pickMultipleMedia: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(MAX_MULTIPLE_SIZE)) {
            sendCallback(it)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the picker is not launched again; the result still arrives through the
        // registered launcher.
        if (savedInstanceState != null) return

        val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        if (isMultipleMode) {
            pickMultipleMedia.launch(request)
        } else {
            pickMedia.launch(request)
        }
    }

    private fun sendCallback(uriList: List<Uri>) {
        Log.d("PhotoPicker", "urlList: $uriList")
        callback?.invoke(uriList)
        // finish is posted 300 ms later on the main looper rather than called immediately.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 300)
    }

    companion object {
        private const val MAX_MULTIPLE_SIZE = 5

        private var callback: ((List<Uri>) -> Unit)? = null
        private var isMultipleMode = false

        fun show(context: Context, fileChooserParams: WebChromeClient.FileChooserParams?, callback: (List<Uri>) -> Unit) {
            this.callback = callback
            // Null chooser params fall back to single-image mode.
            this.isMultipleMode = fileChooserParams?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE

            val intent = Intent(context, PhotoPicker::class.java)
            context.startActivity(intent)
        }
    }
}
