package com.zalvovan.gc2

/**
 * resultData of the GC2 answer: the XOR-encrypted constants, the RSA-encrypted secret constants and
 * the client's geo-IP.
 */
data class Gc2ResultData(
    val encConstants: String,
    val encSecretConstants: String,
    val geoIp: Gc2GeoIp?
)
