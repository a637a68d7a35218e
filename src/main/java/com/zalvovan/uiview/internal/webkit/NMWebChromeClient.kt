/*
 * Connects a WebView to native Android UI. JavaScript alert and confirm calls become native
 * dialogs, and file chooser requests go either to the photo picker or to a system picker activity.
 * Full-screen custom views, page progress and titles are passed on to the controller, and popup
 * windows are sent back into the current WebView. The pending file callback is kept in
 * valueCallback between onShowFileChooser and onActivityResult, so the host must forward its
 * activity results here. The custom view and its callback are held from onShowCustomView until
 * onHideCustomView.
 */
package com.zalvovan.uiview.internal.webkit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi

import com.zalvovan.Log
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.CookieUtil
import com.zalvovan.uiview.internal.util.DialogUtil

open class NMWebChromeClient(
    protected val controller: BaseWebViewController
): WebChromeClient() {

    companion object {
        private val TAG = WebChromeClient::class.java.name
        /**
         * The same request code is used by both picker launches and checked in onActivityResult to
         * recognise their result.
         */
        private const val REQUEST_CODE_FILE_UPLOADER = 0x00009F7C
    }

    // region Customize alert
    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // A null view or a context that is not an Activity gives null here, so the JavaScript call
        // is cancelled and true is returned. WebView then shows no dialog of its own.
        val activity = view?.context as? Activity
        return if (activity == null) {
            Log.w(TAG, "activity is null")
            result?.cancel()
            true
        } else if (activity.isFinishing) {
            Log.w(TAG, "onJsAlert. activity is finishing")
            result?.cancel()
            true
        } else {
            DialogUtil.showDialog(activity) {
                it.setMessage(message)
                    .setPositiveButton(activity.getString(android.R.string.ok)) { _, _ ->
                        result?.confirm()
                    }
                    .setOnCancelListener {
                        // Dismissing the dialog with back also confirms, because an alert has only
                        // one outcome and the page must be released either way.
                        result?.confirm()
                    }
            }
            true
        }
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        val activity = view?.context as? Activity
        return if (activity == null) {
            Log.w(TAG, "activity is null")
            result?.cancel()
            true
        } else if (activity.isFinishing) {
            Log.w(TAG, "onJsConfirm. activity is finishing")
            result?.cancel()
            true
        } else {
            DialogUtil.showDialog(activity) {
                it.setMessage(message)
                    .setPositiveButton(activity.getString(android.R.string.ok)) { _, _ ->
                        result?.confirm()
                    }
                    .setNegativeButton(activity.getString(android.R.string.cancel)) { _, _ ->
                        result?.cancel()
                    }
                    .setOnCancelListener {
                        // Back or an outside tap cancels, so the page's confirm() returns false,
                        // the same as pressing cancel.
                        result?.cancel()
                    }
            }
            true
        }
    }

    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        Log.w("Console Webview", "${cm.message()} -- From line ${cm.lineNumber()} of ${cm.sourceId()}")
        // Returning true marks the message as handled after it is logged here.
        return true
    }
    // endregion

    // region File Chooser
    private var valueCallback: ValueCallback<Array<Uri>>? = null
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        Log.v(TAG, "onShowFileChooser")
        // On the photo picker path the callback is answered directly in the lambda and never
        // stored in valueCallback.
        if (!controller.activity.isFinishing && isPhotoPickerAvailable(controller.activity)) {
            PhotoPicker.show(controller.activity, fileChooserParams) {
                filePathCallback.onReceiveValue(it.toTypedArray())
            }
        } else {
            // Stored until onActivityResult answers it. A second chooser request before that
            // result replaces the earlier callback, which is then never answered.
            valueCallback = filePathCallback

            // API 33 and up use the system image picker. Older versions fall back to the document
            // opener, which is also limited to images.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                startPickImagesActivity(fileChooserParams)
            } else {
                startOpenDocumentActivity(fileChooserParams)
            }
        }
        return true
    }

    private fun isPhotoPickerAvailable(activity: Activity): Boolean {
        try {
            // Checks at runtime that PickVisualMedia exists before calling it, and reports no
            // picker if it is absent.
            Class.forName("androidx.activity.result.contract.ActivityResultContracts\$PickVisualMedia")
        } catch (e: ClassNotFoundException) {
            return false
        }

        return ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(activity)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun startPickImagesActivity(fileChooserParams: FileChooserParams?) {
        val intent = Intent().apply {
            action = MediaStore.ACTION_PICK_IMAGES
            type = "image/*"

            // limit is only set when multiple images may be selected
            if (fileChooserParams?.mode == FileChooserParams.MODE_OPEN_MULTIPLE) {
                // In multiple mode the limit is the system's own maximum, so the page gets no
                // tighter cap. Single mode sends no extra and picks one image.
                putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, MediaStore.getPickImagesMaxLimit())
            }
        }

        controller.activity.startActivityForResult(intent, REQUEST_CODE_FILE_UPLOADER)
    }

    private fun startOpenDocumentActivity(fileChooserParams: FileChooserParams? = null) {
        val intent = Intent().apply {
            action = Intent.ACTION_OPEN_DOCUMENT
            type = "image/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            if (fileChooserParams?.mode == FileChooserParams.MODE_OPEN_MULTIPLE) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }

        controller.activity.startActivityForResult(intent, REQUEST_CODE_FILE_UPLOADER)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        controller.onProgressChanged(view, newProgress)
    }

    protected var customView: View? = null
    protected var customViewCallback: CustomViewCallback? = null
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        Log.v(TAG, "onShowCustomView")
        customView = view
        customViewCallback = callback
        (view?.parent as ViewGroup?)?.removeView(customView)
        controller.addFullScreenView(view, callback)
    }

    /**
     * The requested orientation is ignored, and the call is handled like the two-argument version.
     */
    override fun onShowCustomView(
        view: View?,
        requestedOrientation: Int,
        callback: CustomViewCallback?
    ) { onShowCustomView(view, callback) }

    override fun onHideCustomView() {
        (customView?.parent as? ViewGroup)?.removeView(customView)
        // Tells WebView that full-screen mode has ended, after the view is removed.
        customViewCallback?.onCustomViewHidden()
        customView = null
        customViewCallback = null
    }

    /**
     * True only while a custom view is attached to a parent. After onHideCustomView clears
     * customView this is false.
     */
    fun isFullScreen() = customView?.parent != null
    //endregion

    override fun onCreateWindow(
        currentWebView: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        Log.v(TAG, "onCreateWindow")

        if (currentWebView?.context == null) {
            Log.w(TAG, "context is null")
            // Returns true without sending resultMsg, so no window is delivered to the page.
            return true
        }
        // A throwaway WebView receives the popup's first navigation. onPageStarted loads that URL
        // in the existing WebView and stops the new one, so popups open in place.
        val newWebView = WebView(currentWebView.context)
        newWebView.webViewClient = object: WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                url?.let {currentWebView.loadUrl(it)}
                view?.stopLoading()
            }
        }
        (resultMsg?.obj as? WebView.WebViewTransport)?.webView = newWebView
        // Sending the message hands newWebView to the framework through the transport, and
        // returning true confirms that a window was created.
        resultMsg?.sendToTarget()

        return true
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        Log.v(TAG, "onReceivedTitle. title: $title")
        controller.onReceivedTitle(view, title)

        CookieUtil.sync()
    }

    @RequiresApi(21)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes are ignored and leave any pending callback untouched.
        if (requestCode != REQUEST_CODE_FILE_UPLOADER) return
        if (data == null) Log.w(TAG, "data is null")

        // A cancelled or failed result still continues. With null data, uris stays empty and the
        // callback receives an empty array, which closes the chooser request.
        if (resultCode != Activity.RESULT_OK) Log.w(TAG, "resultCode != RESULT_OK")

        val clipData = data?.clipData
        val uri = data?.data
        val uris = ArrayList<Uri>()

        Log.d(TAG, "uri : ${uri}")
        Log.d(TAG, "clipData : ${data?.clipData}")

        // A multiple selection arrives in clipData. For example, picking three images gives
        // itemCount 3 and three URIs, while a single pick arrives in data.data.
        if (clipData != null) { // checking multiple selection or not
            for (i in 0 until clipData.itemCount) {
                val clipDataItem = clipData.getItemAt(i)
                uris.add(clipDataItem.uri)
            }
        } else if (uri != null && uri.toString().isNotEmpty()){
            uris.add(uri)
        }
        // Each stored callback is answered once and then cleared. If the photo picker path was
        // taken, valueCallback is null and nothing is sent.
        valueCallback?.onReceiveValue(uris.toTypedArray())
        valueCallback = null
    }
    // endregion
}
