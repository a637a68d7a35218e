/*
 * Adapts a continuation to requestNoticeExist's three-argument callback, packing code, notice flag
 * and cafe id into a RequestNoticeExistResponse and submitting it.
 */
package com.zalvovan.uiview.contents.internal.forum

import com.zalvovan.uiview.internal.util.Continuation

internal class RequestNoticeExistSyncCallback(
    private val cont: Continuation<ForumNetwork.RequestNoticeExistResponse>
) : Function3<Int, Boolean, String, Unit> {
    override fun invoke(code: Int, updateInfoExist: Boolean, cafeId: String) {
        cont.submit(ForumNetwork.RequestNoticeExistResponse(code, updateInfoExist, cafeId))
    }
}
