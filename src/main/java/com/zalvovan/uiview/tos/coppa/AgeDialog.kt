/*
 * Shows a full-screen dialog where the user picks a birth date and confirms it, passing the date
 * string and age to a Listener. The companion's show posts construction to the main looper and
 * keeps the newest dialog in a soft reference. Its dismiss, setProgress, isShowing,
 * onConfigurationChanged and setVisible reach the dialog through that reference, and do nothing
 * once it is cleared. Tapping the date text opens a DatePickerDialog whose choice fills birthDate
 * and colors the confirm button. The button then parses the date and age and hands them to
 * Listener.onClosed.
 */
package com.zalvovan.uiview.tos.coppa

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.DatePicker
import com.zalvovan.Log
import com.zalvovan.termsofservice.databinding.NmTosAgeBinding
import com.zalvovan.uiview.tos.TosUtil
import java.lang.ref.SoftReference
import java.text.DateFormat
import java.util.Calendar

internal class AgeDialog private constructor(
    private val activity: Activity,
    private val defaultDate: String?,
    theme: Int,
    private val listener: Listener?
) : Dialog(activity, theme) {
    companion object {
        private const val TAG = "AgeDialog"

        private val COLOR_DISABLED = Color.parseColor("#d7d6d6")
        private val COLOR_ENABLED = Color.parseColor("#fd5338")

        /**
         * Holds at most one dialog: each posted show replaces it and any dismissal clears it.
         * Companion calls therefore act only on the latest instance, and only after the posted
         * block in show has run.
         */
        private var dialogRef: SoftReference<AgeDialog>? = null
        private val handler = Handler(Looper.getMainLooper())

        fun show(activity: Activity, listener: Listener?) {
            show(activity, null, listener)
        }

        fun show(activity: Activity, defaultDate: String?, listener: Listener?) {
            // The finishing check runs before posting, so this failure is reported synchronously
            // and no dialog is built.
            if (activity.isFinishing) {
                Log.w(TAG, "activity is finishing")
                listener?.onFailed()
                return
            }

            // Posting lets show be called from any thread, and show returns before the dialog
            // exists.
            handler.post {
                val dialog = AgeDialog(
                    activity,
                    defaultDate,
                    android.R.style.Theme_Material_NoActionBar,
                    listener
                ).apply {
                    setOnShowListener { listener?.onOpened() }
                    // Cancelling reports failure. A plain dismiss, such as after onClosed returns
                    // false, does not.
                    setOnCancelListener { listener?.onFailed() }
                    setOnDismissListener {
                        dialogRef?.clear()
                        dialogRef = null
                    }
                    dialogRef = SoftReference(this)
                }

                // The dialog is shown as not focusable and made focusable again right after.
                dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                dialog.show()
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }

        fun dismiss() {
            dialogRef?.get()?.dismiss()
        }

        fun setProgress(isEnabled: Boolean) {
            dialogRef?.get()?.setProgress(isEnabled)
        }

        fun isShowing(): Boolean {
            return dialogRef?.get()?.isShowing ?: false
        }

        fun onConfigurationChanged(newConfig: Configuration) {
            dialogRef?.get()?.onConfigurationChanged(newConfig)
        }

        fun setVisible(isVisible: Boolean) {
            dialogRef?.get()?.setVisible(isVisible)
        }
    }

    /**
     * Computed once from the activity window, then applied to both this dialog and the date picker
     * so they follow the activity's immersive state.
     */
    private val activityImmersiveMode: Boolean by lazy { TosUtil.isImmersiveMode(activity.window) }

    private lateinit var binding: NmTosAgeBinding
    private val visibilityHandler = Handler(Looper.getMainLooper())
    /**
     * Set only while the picker is open and cleared on its dismiss, so setVisible shows or hides
     * just an open picker.
     */
    private var datePickerDialog: DatePickerDialog? = null

    /**
     * Null until a date is picked or a parsable defaultDate is applied. The confirm button ignores
     * clicks while it is null.
     */
    private var birthDate: Calendar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")

        // Window setup precedes super.onCreate and setContentView because requestFeature must be
        // called before content is added.
        window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#cc000000")))
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }

        TosUtil.setImmersiveMode(window, activityImmersiveMode)

        // On API 28 and later the activity's display cutout mode is copied, so the dialog handles
        // a cutout the same way the activity does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window?.let {
                window?.attributes?.layoutInDisplayCutoutMode =
                    activity.window.attributes.layoutInDisplayCutoutMode
                it.attributes = window?.attributes
            }
        }

        super.onCreate(savedInstanceState)
        binding = NmTosAgeBinding.inflate(layoutInflater).apply {
            setContentView(this.root)
        }

        initViews()
        initDefaultDate()
    }

    private fun initViews() {
        // Line and button start gray without being disabled, so the click handler itself guards
        // against a missing date.
        binding.nmTosAgeLine.setBackgroundColor(COLOR_DISABLED)

        with(binding.nmTosAgeButton) {
            setBackgroundColor(COLOR_DISABLED)
            setOnClickListener {
                val selectedBirthDate = birthDate ?: run {
                    Log.w(TAG, "birthDate == null")
                    return@setOnClickListener
                }

                // A null result from TosUtil.parseDateString ends the click without calling the
                // listener.
                val birthDate = TosUtil.parseDateString(selectedBirthDate)
                    ?: return@setOnClickListener

                val age = TosUtil.parseAge(selectedBirthDate)
                Log.v(TAG, "birthDate : $birthDate, age : $age")
                // A false return makes the dialog dismiss itself. A true return, or a null
                // listener, leaves it open for the caller to close, for example through the
                // companion dismiss.
                if (listener?.onClosed(birthDate, age) == false) {
                    dismiss()
                }
            }
        }

        binding.nmTosAgeText.setOnClickListener {
            showDatePickerDialog()
        }

        // mutate gives the spinner its own drawable state, so the tint does not reach other users
        // of that drawable.
        val progressDrawable: Drawable? = binding.nmTosAgeProgress.indeterminateDrawable?.mutate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            progressDrawable?.colorFilter = BlendModeColorFilter(COLOR_ENABLED, BlendMode.SRC_IN)
        } else {
            @Suppress("DEPRECATION")
            progressDrawable?.setColorFilter(COLOR_ENABLED, PorterDuff.Mode.SRC_IN)
        }
        binding.nmTosAgeProgress.indeterminateDrawable = progressDrawable
    }

    /**
     * true locks and grays the date text and button and shows the spinner. false re-enables and
     * colors them even with no date chosen, relying on the click handler's null check.
     */
    fun setProgress(isProgress: Boolean) {
        with(binding) {
            nmTosAgeText.isClickable = !isProgress
            nmTosAgeLine.setBackgroundColor(if (isProgress) COLOR_DISABLED else COLOR_ENABLED)
            nmTosAgeButton.setBackgroundColor(if (isProgress) COLOR_DISABLED else COLOR_ENABLED)
            nmTosAgeButton.isEnabled = !isProgress
            nmTosAgeProgress.visibility = if (isProgress) View.VISIBLE else View.GONE
        }
    }

    private fun showDatePickerDialog() {
        // cal is the current moment. It seeds the picker, caps its range and clamps the chosen
        // date.
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        val dialog = DatePickerDialog(
            activity,
            { _: DatePicker, y: Int, m: Int, d: Int ->
                val newCal = Calendar.getInstance()
                // set changes only year, month and day, so newCal keeps the current time of day.
                // Picking today gives a time slightly after cal, which the clamp pulls back to
                // cal.
                newCal.set(y, m, d)
                if (newCal.timeInMillis > cal.timeInMillis) {
                    newCal.timeInMillis = cal.timeInMillis
                }
                birthDate = newCal
                Log.v(TAG, "selectedDate : $newCal")
                applyBirthDateSelectedView()

                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            },
            year, month, day
        )
        dialog.datePicker.maxDate = cal.timeInMillis

        dialog.setOnShowListener {
            TosUtil.setImmersiveMode(dialog.window, activityImmersiveMode)

            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

            val resid =
                Resources.getSystem().getIdentifier("date_picker_header_year", "id", "android")
            // Clicks the platform's year header view when it is found, so the picker opens on year
            // selection. Otherwise nothing happens.
            dialog.datePicker.findViewById<View?>(resid)?.performClick()
        }
        dialog.setOnDismissListener {
            datePickerDialog = null
        }

        // Checked after the picker is built. On a finishing activity the picker is dropped and
        // datePickerDialog stays null.
        if (activity.isFinishing) {
            Log.w(TAG, "activity is finishing")
            return
        }

        // The picker is shown as not focusable; the flag is cleared once it is shown.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        datePickerDialog = dialog
        dialog.show()
    }

    private fun applyBirthDateSelectedView() {
        val calendar = birthDate ?: run {
            Log.w(TAG, "birthDate == null")
            return
        }

        binding.nmTosAgeLine.setBackgroundColor(COLOR_ENABLED)
        binding.nmTosAgeText.text = DateFormat.getDateInstance(DateFormat.SHORT)
            .format(calendar.time)
        binding.nmTosAgeButton.setBackgroundColor(COLOR_ENABLED)
        binding.nmTosAgeTextSmall.visibility = View.VISIBLE
    }

    private fun initDefaultDate() {
        // A null, empty or unparsable defaultDate leaves birthDate unset and the views in their
        // initial gray state.
        if (defaultDate.isNullOrEmpty()) {
            Log.d(TAG, "coppaDefaultDate is empty")
            return
        }

        val calendar = TosUtil.parseCalendar(defaultDate)
        if (calendar == null) {
            Log.d(TAG, "Date parsing failed")
            return
        }

        birthDate = calendar
        applyBirthDateSelectedView()
    }

    /**
     * initViews resets colors and listeners, then applyBirthDateSelectedView restores the enabled
     * look if a date was already chosen.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        initViews()
        applyBirthDateSelectedView()
    }

    fun setVisible(isVisible: Boolean) {
        if (isVisible) {
            // Any pending show is cancelled before a new one is scheduled 300 ms later, so rapid
            // repeated calls show once. The picker is shown after the age dialog, and hidden
            // before it.
            visibilityHandler.apply {
                removeCallbacksAndMessages(null)
                postDelayed(
                    {
                        show()
                        datePickerDialog?.show()
                    },
                    300
                )
            }
        } else {
            datePickerDialog?.hide()
            hide()
        }
    }

    /**
     * onOpened fires on show and onFailed on refusal or cancel. onClosed fires on confirm, and its
     * Boolean decides whether the dialog dismisses itself.
     */
    internal interface Listener {
        fun onOpened()
        fun onFailed()
        fun onClosed(birthDate: String, age: Int): Boolean
    }
}
