/*
 * Registers the self-certification content type under code 7, with its own preference store.
 * disableSetConfig is true, and it does not override deep-link handling.
 */
package com.zalvovan.uiview.contents

import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * 본인 인증 관련 global 설정
 */
object SelfCertificationGlobal : Contents.Global() {
    override val contentsCode: Int = 7

    override val contentsName: String = "selfcertification"

    override val preferenceConfig: WebViewPreference.Config =
        WebViewPreference.Config("ZalvovanS.SelfCertification")

    override val disableSetConfig: Boolean = true
}
