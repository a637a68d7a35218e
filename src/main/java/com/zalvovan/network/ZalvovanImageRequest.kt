/*
 * Fetches a bitmap with Volley, sends the given headers, and passes results to plain Kotlin
 * functions. A zero max width and height leave the image at its decoded size, in ARGB_8888.
 */
package com.zalvovan.network

import android.graphics.Bitmap
import android.widget.ImageView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageRequest

/**
 * Volley image request that sends the given headers.
 */
class ZalvovanImageRequest(
    url: String,
    private val headers: Map<String, String>,
    listener: (Bitmap) -> Unit,
    errorListener: (VolleyError?) -> Unit
) : ImageRequest(
    url,
    Response.Listener<Bitmap> { bitmap -> listener(bitmap) },
    0,
    0,
    ImageView.ScaleType.CENTER_INSIDE,
    Bitmap.Config.ARGB_8888,
    Response.ErrorListener { error -> errorListener(error) }
) {
    // A new HashMap per call keeps the constructor's map apart from whatever Volley does with the
    // returned one.
    override fun getHeaders(): MutableMap<String, String> = HashMap(headers)
}
