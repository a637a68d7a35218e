/*
 * Intercepts URL loads on the COPPA parent-email page. Deep links on the nmwebview host are
 * handled natively: /coppa closes the screen when the status reports parental consent, and
 * /sendlog forwards a log. App-event URLs launch a deep link and close the screen with success,
 * and all other URLs go to the base client. Bad or missing parameters never throw out of the
 * client; they are reported through the listener instead.
 */
package com.zalvovan.uiview.tos.coppa

import android.net.Uri
import android.webkit.WebView
import com.zalvovan.Log
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.webkit.NMWebViewClient
import com.zalvovan.uiview.tos.TosLog
import com.zalvovan.util.Utils
import org.json.JSONException
import org.json.JSONObject

/** COPPA 부모 이메일 화면의 WebViewClient. */
internal class CoppaEmailWebViewClient constructor(
    controller: BaseWebViewController,
    private val listener: CoppaEmailContents.Listener,
) : NMWebViewClient(controller) {

    companion object {
        private val TAG = CoppaEmailWebViewClient::class.java.name
    }

    override fun onPageLoading(view: WebView?, url: String?): Boolean {
        // A null url is parsed as an empty string so that uri is never null.
        val uri: Uri = Uri.parse(url ?: "")

        // @DEEPLINK
        // ← /coppa
        // ← /sendlog : 로그 전송
        if (isMatchedUrl(url ?: "", WebViewDeepLinkUtil.SCHEME, "nmwebview")) {
            // Paths other than coppa and sendlog fall through to the app-event check and then to
            // the base client.
            when {
                // Deep Link /coppa
                WebViewDeepLinkUtil.matches(uri.path, "coppa") -> {
                    callbackCoppa(uri)
                    return true
                }
                // Deep Link /sendlog
                WebViewDeepLinkUtil.matches(uri.path, "sendlog") -> {
                    // 메일 발송 대기 화면일 경우
                    if (isWaitingPage(uri)) {
                        // If the controller is not a CoppaEmailController, the back button stays
                        // enabled.
                        val controller = controller as? CoppaEmailController
                        controller?.disableBackButton()
                    }

                    // The log is sent whether or not this is the waiting page.
                    sendLog(uri)
                    return true
                }
            }
        }

        // 앱 이벤트 URL은 딥링크로 실행하고 화면을 닫습니다.
        if (NMWebViewClient.URLType.get(url, CoppaEmailGlobal.contentsName) == NMWebViewClient.URLType.APP_EVENT) {
            // Returning true stops the WebView from loading the URL itself.
            WebViewDeepLinkUtil.startDeepLink(controller.activity, uri)
            controller.close(CoppaEmailContents.RESULT_SUCCESS)
            return true
        }

        return super.onPageLoading(view, url)
    }

    private fun callbackCoppa(uri: Uri) {
        val status = uri.getQueryParameter("status")
        // A missing or empty status is reported with code -5103005, and the screen stays open.
        if (status == null || status.isEmpty()) {
            Log.d(TAG, "[COPPA] DeepLink /coppa status null or empty")
            listener.onReportPlatformLog(
                "[COPPA] DeepLink /coppa status null or empty",
                -5103005
            )
            return
        }

        // For example, status=4 closes the screen with success, status=2 reports -5103006, and
        // status=abc throws NumberFormatException, which goes to the listener.
        try {
            // status=4(미성년자, 부모 동의 완료)
            if (4 == status.toInt()) {
                controller.close(CoppaEmailContents.RESULT_SUCCESS)
            } else {
                Log.d(TAG, "[COPPA] DeepLink /coppa status is not Child And Agreed")
                listener.onReportPlatformLog(
                    "[COPPA] DeepLink /coppa status is not Child And Agreed",
                    -5103006
                )
            }
        } catch (e: NumberFormatException) {
            listener.onReportHandledException(e)
        }
    }

    /** 메일 발송 대기 화면인지 아닌지 eventType을 파싱해서 대기화면 타입에 맞는지 확인합니다. */
    private fun isWaitingPage(uri: Uri): Boolean {
        val logDes = uri.getQueryParameter("logDes") ?: ""
        // Malformed or missing logDes JSON yields false instead of an error.
        return try {
            val jsonObject = JSONObject(logDes)
            // optString returns an empty string for a missing key, so such a log does not count as
            // the waiting page.
            val eventType = jsonObject.optString("eventType")
            "INPUT_PARENT_EMAIL" == eventType
        } catch (e: JSONException) {
            e.printStackTrace()
            false
        }
    }

    private fun sendLog(uri: Uri) {
        val logId: String = uri.getQueryParameter("logId") ?: ""
        val logDetailId: String = uri.getQueryParameter("logDetailId") ?: ""
        val logDes: String = uri.getQueryParameter("logDes") ?: ""

        // For example, logId=12, logDetailId=3 and logDes={"a":"b"} call send(12, 3, map). Any
        // parse failure stops before send and is reported through the listener.
        try {
            // Native 로그 전송 처리
            val id: Int = logId.toInt()
            val detailId: Int = logDetailId.toInt()
            val map = Utils.toMap(JSONObject(logDes))
            TosLog.send(id, detailId, map)
        } catch (e: NumberFormatException) {
            listener.onReportHandledException(e)
        } catch (e: JSONException) {
            listener.onReportHandledException(e)
        } catch (e: NullPointerException) {
            listener.onReportHandledException(e)
        }
    }
}
