package com.zalvovan.uiview

/**
 * The result of an Age Gate.
 */
data class AgeGateResult(val birthDate: String, val age: Int, val isChild: Boolean)
