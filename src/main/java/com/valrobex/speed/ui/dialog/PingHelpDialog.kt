/*
 * Full-screen dialog fragment that inflates the ping help layout and dismisses itself when its
 * button is tapped.
 */
package com.valrobex.speed.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.valrobex.speed.R

/**
 * Explains the figures of the ping screen.
 */
class PingHelpDialog : DialogFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // setStyle runs in onAttach, before the dialog is created, so the frameless FullDialog
        // style applies to it.
        setStyle(STYLE_NO_FRAME, R.style.FullDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.dialog_ping_help, container, false)
        view.findViewById<TextView>(R.id.btn).setOnClickListener { dismiss() }
        return view
    }
}
