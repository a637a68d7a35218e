package com.zalvovan.uiview.contents.internal.forum

import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.internal.util.Continuation

/**
 * Adapts a continuation to getCafeId's one-argument callback by submitting each received
 * WebViewResult to it.
 */
internal class CafeIdSyncCallback(private val cont: Continuation<WebViewResult>) :
    Function1<WebViewResult, Unit> {
    override fun invoke(result: WebViewResult) {
        cont.submit(result)
    }
}
