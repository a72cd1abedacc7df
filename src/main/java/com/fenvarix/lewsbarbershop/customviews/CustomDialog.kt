/*
 * Lays out a title, a message and a single button in a vertical dialog, filled in through chained
 * calls that each return the same dialog. The listener given to positiveButton receives the dialog
 * so that it can dismiss it, since cancelling by Back or an outside touch is off.
 */
package com.fenvarix.lewsbarbershop.customviews

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A dialog that stays up: Back does not cancel it and its button does not dismiss it.
 */
class CustomDialog(context: Context) : Dialog(context) {
    private val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 40, 40, 40) }
    private val titleView = TextView(context).apply { textSize = 20f }
    private val messageView = TextView(context)
    private val button = Button(context)

    init {
        layout.addView(titleView)
        layout.addView(messageView)
        layout.addView(button)
        setContentView(layout)
        setCancelable(false)
    }

    fun title(text: String) = apply { titleView.text = text }

    fun message(text: String) = apply { messageView.text = text }

    fun positiveButton(text: String, listener: (CustomDialog) -> Unit) = apply {
        button.text = text
        button.setOnClickListener { listener(this) }
    }
}
