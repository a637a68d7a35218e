package com.zalvovan.uiview.internal.template

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.Contents

/**
 * WebView 화면을 제어하는 컨트롤러입니다. webkit 클라이언트와 Contents 가 이 타입으로 컨트롤러를 사용합니다.
 */
interface BaseWebViewController {
    /**
     * Webkit clients and Contents both use this type, so changing a member signature affects both
     * sides.
     */
    val activity: Activity
    val contents: Contents
    val contentsName: String
    val callbackKitName: String
    val userData: HashMap<String, String>
    val trackingId: String

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

    /**
     * isError lets this one callback report both finished and failed page loads.
     */
    fun onPageFinished(view: WebView?, url: String?, isError: Boolean)

    fun onReceivedTitle(view: WebView?, title: String?)

    fun addFullScreenView(fullScreenView: View?, callback: WebChromeClient.CustomViewCallback?)

    fun onProgressChanged(view: WebView?, newProgress: Int)

    /**
     * 화면을 닫습니다. 결과가 null 이면 Contents 가 닫힘 결과를 정합니다.
     */
    fun close(onClosedResult: WebViewResult? = null)

    /**
     * 오늘 열지 않기를 저장하고 화면을 닫습니다.
     */
    fun doNotShowToday()
}
