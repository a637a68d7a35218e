/*
 * Shows a list of terms rows to agree to: a synthetic select-all row at position 0, one checkbox
 * row per term, and an optional privacy-policy footer row. `submitList` adds the first and last
 * rows. Check state lives in each `TermsData.checked` and is changed in place by the view holders.
 * A row toggle updates its item, calls `onCheck`, reports changes in the "all required checked"
 * state through `onAllRequiredChecked`, and then re-syncs the select-all row. A select-all click
 * flips every item and rebinds the whole list.
 */
package com.zalvovan.uiview.tos.terms

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalvovan.Log
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.SessionImpl
import com.zalvovan.termsofservice.R
import com.zalvovan.util.Utils
import java.util.Locale

class MultipleTermsAdapter(
    private val onDetailClick: (view: View, item: TermsData, position: Int) -> Unit,
    private val onAllRequiredChecked: (isChecked: Boolean) -> Unit,
    private val onCheck: ((view: View, item: TermsData, position: Int, isChecked: Boolean) -> Unit)? = null,
) : ListAdapter<TermsData, MultipleTermsAdapter.AbstractViewHolder>(
    object : DiffUtil.ItemCallback<TermsData>() {

        /**
         * Identity includes `checked`, so a row whose check state changed counts as a different
         * item rather than an update of the same one.
         */
        override fun areItemsTheSame(oldItem: TermsData, newItem: TermsData): Boolean {
            return oldItem.isRequired == newItem.isRequired &&
                    oldItem.titleAndRequired == newItem.titleAndRequired &&
                    oldItem.url == newItem.url &&
                    oldItem.checked == newItem.checked
        }

        override fun areContentsTheSame(oldItem: TermsData, newItem: TermsData): Boolean {
            return oldItem == newItem
        }
    }
) {

    companion object {

        private val TAG = MultipleTermsAdapter.javaClass.name

        private const val VIEW_TYPE_SELECT_ALL = 0
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_PRIVACY_POLICY = 2
    }

    // Last value passed to `onAllRequiredChecked`; the callback fires only when the computed state
    // differs from this, starting from false.
    private var latestRequiredAllChecked = false

    // Returns positions 1 to the end, skipping the select-all row but keeping the footer if
    // present.
    fun getItems(): List<TermsData> {
        val items = arrayListOf<TermsData>()
        for (i in 1 until itemCount) {
            items.add(getItem(i))
        }

        return items
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> VIEW_TYPE_SELECT_ALL
            getItem(position).isFooter -> VIEW_TYPE_PRIVACY_POLICY
            else -> VIEW_TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder {
        return when (viewType) {
            VIEW_TYPE_SELECT_ALL -> SelectAllViewHolder(parent)
            VIEW_TYPE_PRIVACY_POLICY -> PrivacyPolicyViewHolder(parent)
            else -> ItemViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    // Mutates the caller's list: for three terms the adapter ends up with five entries
    // (select-all, three terms, footer) when the footer applies, otherwise four.
    override fun submitList(list: MutableList<TermsData>?) {
        if (list != null) {
            // Position 0 is the select-all row
            list.add(0, TermsData())

            if (isPrivacyPolicyViewable()) {
                list.add(TermsData(url = getPrivacyPolicyUrl(), isFooter = true))
            }
        }

        super.submitList(list)
    }

    // True when every non-footer row from position 1 on is checked; the select-all row itself is
    // not consulted.
    private fun isAllChecked(): Boolean {
        for (i in 1 until itemCount) {
            if (i < itemCount && !getItem(i).checked && !getItem(i).isFooter) {
                return false
            }
        }

        return true
    }

    // Falls back to an empty string when `PlatformDetails` has no value.
    private fun getPrivacyPolicyUrl(): String {
        val url = PlatformDetails.get("termsPrivacyKRLink") ?: ""
        Log.d(TAG, "termsPrivacyKRLink: $url")
        return url
    }

    private fun isPrivacyPolicyViewable(): Boolean {
        // `joinedCountryCode` takes precedence; `countryCode` is used only when it is null, and
        // the comparison against Korea's code ignores case.
        val countryCode = SessionImpl.getInstance().joinedCountryCode ?: SessionImpl.getInstance().countryCode ?: ""
        val isJoinedFromKorea = countryCode.equals(Locale.KOREA.country, ignoreCase = true)
        Log.d(TAG,"isJoinedFromKorea : $isJoinedFromKorea (countryCode: $countryCode)")

        if (!isJoinedFromKorea) {
            return false
        }

        // The footer also needs a URL that is non-blank after trimming.
        return getPrivacyPolicyUrl().trim().isNotEmpty()
    }

    // Each subclass passes its own layout, which is inflated without attaching it to `parent`.
    abstract inner class AbstractViewHolder(parent: ViewGroup, layoutResId: Int) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(layoutResId, null)
    ) {

        abstract fun bind(item: TermsData)
    }

    private inner class ItemViewHolder(parent: ViewGroup) : AbstractViewHolder(parent, R.layout.nm_tos_multiple_item) {

        private val checkBox = itemView.findViewById<CheckBox>(R.id.nm_tos_item_checkbox)!!
        private val detailButton = itemView.findViewById<ImageButton>(R.id.nm_tos_item_detail_button)!!

        /**
         * Starts at -1, so the first height adjustment always defers once to a posted retry even
         * if the line count is already known.
         */
        private var latestOrientation = -1

        override fun bind(item: TermsData) {
            initDetailButton(item)
            initCheckBox(item)
        }

        private fun initDetailButton(item: TermsData) {
            // The detail button appears only for items that report content and have a non-empty
            // URL.
            detailButton.visibility = if (item.isExistContent && item.url.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            detailButton.setOnClickListener {
                // -1 means the holder is no longer bound to an adapter position, so the click is
                // dropped.
                if (adapterPosition == -1) {
                    return@setOnClickListener
                }

                onDetailClick(it, item, adapterPosition)
            }
        }

        private fun initCheckBox(item: TermsData) {
            checkBox.text = item.titleAndRequired
            checkBox.isChecked = item.checked
            checkBox.setButtonDrawable(ColorDrawable(Color.TRANSPARENT))

            adjustForLastItem()
            adjustHeightByLineCount()

            // Setting isChecked above on a rebind still calls the earlier listener (select-all
            // relies on it to report the required state), so the listener acts on the row bound
            // at its position now, not on the item of the bind that set it.
            checkBox.setOnCheckedChangeListener { view, isChecked ->
                if (adapterPosition == -1) {
                    return@setOnCheckedChangeListener
                }

                // Re-reads the item at the current position, so the callback and the required
                // check see the list's object.
                val boundItem = getItem(adapterPosition)
                boundItem.checked = isChecked

                onCheck?.invoke(view, boundItem, adapterPosition, isChecked)

                val requiredAllChecked = isAllRequiredChecked()

                if (requiredAllChecked != latestRequiredAllChecked) {
                    latestRequiredAllChecked = requiredAllChecked
                    this@MultipleTermsAdapter.onAllRequiredChecked(requiredAllChecked)
                }

                // Runs after the required check, so `onAllRequiredChecked` is reported before the
                // select-all row is refreshed.
                syncSelectAll()
            }
        }

        private fun adjustForLastItem() {
            // Example: select-all, three terms and a footer give `itemCount` 5 and `lastIndex` 3,
            // the final term row, which gets the bottom-bordered background and 8.5dp padding.
            val isFooterExist = getItems()[getItems().size - 1].isFooter
            val lastIndex = itemCount - (if (isFooterExist) 2 else 1)
            val paddingBottom: Int

            if (adapterPosition == lastIndex) {
                checkBox.setBackgroundResource(R.drawable.nm_tos_multiple_item_background)
                paddingBottom = Utils.dpToPixel(8.5F, itemView.context)
            } else {
                checkBox.setBackgroundResource(R.drawable.nm_tos_multiple_item_background_without_bottom_border)
                paddingBottom = 0
            }

            val parent = checkBox.parent as View

            parent.setPadding(parent.paddingLeft, parent.paddingTop, parent.paddingRight, paddingBottom)
        }

        private fun adjustHeightByLineCount(exceptionCount: Int = 0) {
            // Calls numbered 0 to 5 may re-post, so at most six retries are queued before the
            // sixth retry logs and gives up.
            if (exceptionCount > 5) {
                Log.e(MultipleTermsAdapter::class.simpleName, "adjustHeightByLineCount : Infinite loop")
                return
            }

            val lineCount = checkBox.lineCount
            val orientation = checkBox.resources.configuration.orientation

            // Line count is not known until layout; retry after the next layout pass
            if (lineCount == 0 || latestOrientation != orientation) {
                latestOrientation = orientation

                checkBox.post {
                    adjustHeightByLineCount(exceptionCount + 1)
                }

                return
            }

            // Heights are fixed per line count: 3 or more lines give 69dp, 2 give 51dp and 1 gives
            // 41dp. Lines are then capped at 3.
            val height = when {
                lineCount >= 3 -> Utils.dpToPixel(69F, itemView.context)
                lineCount >= 2 -> Utils.dpToPixel(51F, itemView.context)
                else -> Utils.dpToPixel(41F, itemView.context)
            }

            checkBox.height = height
            checkBox.maxLines = 3
        }

        private fun syncSelectAll() {
            val isAllChecked = isAllChecked()

            // Only notifies position 0 when its state actually changes, so toggling a row does not
            // rebind select-all needlessly.
            if (isAllChecked != getItem(0).checked) {
                getItem(0).checked = isAllChecked
                notifyItemChanged(0)
            }
        }

        private fun isAllRequiredChecked(): Boolean {
            var isAllChecked = true

            // Starts at 0, so the select-all row's own flags also take part in the test.
            for (i in 0..<itemCount) {
                if (getItem(i).isRequired && !getItem(i).checked && !getItem(i).isFooter) {
                    isAllChecked = false
                    break
                }
            }

            return isAllChecked
        }
    }

    private inner class PrivacyPolicyViewHolder(parent: ViewGroup) : AbstractViewHolder(
        parent,
        R.layout.nm_tos_multiple_item_privacy_policy
    ) {

        private val linkText = itemView.findViewById<TextView>(R.id.nm_tos_privacy_policy_link_text)!!

        override fun bind(item: TermsData) {
            linkText.setOnClickListener {
                // Passes the footer item, whose URL is the privacy-policy link, to the same detail
                // callback that the term rows use.
                onDetailClick(it, item, adapterPosition)
            }
        }
    }

    private inner class SelectAllViewHolder(parent: ViewGroup) : AbstractViewHolder(
        parent,
        R.layout.nm_tos_multiple_item_select_all,
    ) {

        private val checkBox = itemView.findViewById<CheckBox>(R.id.nm_tos_select_all_checkbox)!!

        override fun bind(item: TermsData) {
            checkBox.isChecked = item.checked

            // Uses a click listener rather than a checked-change listener, so setting `isChecked`
            // during bind does not trigger a select-all. The new state is derived from the rows,
            // not from this checkbox.
            checkBox.setOnClickListener {
                setAllChecked(!isAllChecked())
            }

            checkBox.setButtonDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        /**
         * Sets every entry, including position 0 and the footer. The full rebind then drives each
         * term row's existing listener through its `isChecked` assignment.
         */
        private fun setAllChecked(checked: Boolean) {
            for (i in 0 until itemCount) {
                getItem(i).checked = checked
            }

            notifyDataSetChanged()
        }
    }
}
