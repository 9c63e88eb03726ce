/*
 * Wraps a platform Dialog with no title bar, and a transparent window when shown, so only the set
 * layout's own drawing appears.
 */
package com.dormerix.ui.views

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

/**
 * A dialog without a title over the given activity, showing the layout set by setContentView.
 */
class CustomDialog(activity: Activity?, cancelable: Boolean) {

    /**
     * Throws at construction when activity is null; the dialog belongs to that activity's window.
     */
    private val dialog = Dialog(activity!!).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(cancelable)
    }

    fun setContentView(layoutId: Int) = dialog.setContentView(layoutId)

    fun findViewById(id: Int): View? = dialog.findViewById(id)

    fun showDialog() {
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    fun dismiss() = dialog.dismiss()
}
