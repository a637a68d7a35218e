package com.zalvovan.uiview.internal.util

import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch

/**
 * [WebViewUtil.toSync] 에서 비동기 결과를 기다리는 쪽에 값을 넘겨줍니다.
 */
class Continuation<T>(
    private val deque: ArrayDeque<T>,
    private val latch: CountDownLatch
) {
    /**
     * The value is queued before countDown, so the waiting thread finds it as soon as its await
     * returns.
     */
    fun submit(value: T) {
        deque.add(value)
        latch.countDown()
    }
}
