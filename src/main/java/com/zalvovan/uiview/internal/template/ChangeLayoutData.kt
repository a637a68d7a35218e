/*
 * Captures one snapshot of a window's layout state (orientation, rotation, root and content sizes,
 * display cutout, keyboard visibility) and compares it with the previous snapshot passed as
 * oldData. The isChanged flags are computed once at construction, so the previous object is only
 * read there and not kept. Equality covers the six snapshot values but not the flags.
 */
package com.zalvovan.uiview.internal.template

import android.os.Build
import android.util.Size
import android.view.DisplayCutout
import java.util.Objects

class ChangeLayoutData(
    val orientation   : Int,
    val rotation      : Int,
    val rootSize      : Size,
    val contentSize   : Size,
    val cutout        : DisplayCutout?,
    val isKeyboardShowing : Boolean,
    oldData           : ChangeLayoutData?
) {
    /**
     * With no previous snapshot, oldData?.orientation is null and never equals an Int, so this
     * flag and the rotation and size flags are true on a first snapshot.
     */
    val isChangedOrientation    : Boolean = !(oldData?.orientation == orientation  )
    val isChangedRotation       : Boolean = !(oldData?.rotation == rotation        )
    val isChangedRootSize       : Boolean = !(oldData?.rootSize == rootSize        )
    val isChangedContentSize    : Boolean = !(oldData?.contentSize == contentSize  )
    /**
     * Unlike the flags above, this is false when oldData is null and the new cutout is also null,
     * since null == null: a first snapshot on a device without a cutout reports no cutout change.
     */
    val isChangedCutout         : Boolean = !(oldData?.cutout == cutout            )
    val isChangedKeyboardShowing: Boolean = !(oldData?.isKeyboardShowing == isKeyboardShowing)

    override fun equals(other: Any?): Boolean {
        return other is ChangeLayoutData &&
        orientation  == other.orientation &&
        rotation     == other.rotation &&
        rootSize    == other.rootSize &&
        contentSize == other.contentSize &&
        cutout       == other.cutout &&
        isKeyboardShowing == other.isKeyboardShowing
    }

    override fun hashCode(): Int {
        // Hashes three of the six fields compared in equals; objects that are equal still get
        // equal hashes, because those three values then match.
        return Objects.hash(orientation, cutout, isKeyboardShowing)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("orientation : ").append(orientation).append("\n")
            .append("rotation : ").append(rotation).append("\n")
            .append("rootSize : ").append(rootSize).append("\n")
            .append("contentSize : ").append(contentSize).append("\n")
        // Safe insets are read only from API 28 (P) on, so older versions print no cutout lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            sb.append("cutout left   : ").append(cutout?.safeInsetLeft).append("\n")
                .append("cutout top    : ").append(cutout?.safeInsetTop).append("\n")
                .append("cutout right  : ").append(cutout?.safeInsetRight).append("\n")
                .append("cutout bottom : ").append(cutout?.safeInsetBottom).append("\n")
        }
        sb.append("isKeyboardShowing : ").append(isKeyboardShowing).append("\n")
            .append("isChangedOrientation : ").append(isChangedOrientation).append("\n")
            .append("isChangedRotation : ").append(isChangedRotation).append("\n")
            .append("isChangedRootSize : ").append(isChangedRootSize).append("\n")
            .append("isChangedContentSize : ").append(isChangedContentSize).append("\n")
            .append("isChangedCutout : ").append(isChangedCutout).append("\n")
            .append("isChangedKeyboardShowing : ").append(isChangedKeyboardShowing)
        return sb.toString()
    }
}
