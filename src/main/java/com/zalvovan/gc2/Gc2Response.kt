/*
 * Holds a parsed GC2 reply; errorCode is -1 and resultData is null when the body lacked them.
 */
package com.zalvovan.gc2

data class Gc2Response(
    val errorCode: Int,
    val errorMessage: String,
    val resultData: Gc2ResultData?
)
