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
 * Asks for confirmation before handing key to the callback.
 */
class TipDialog(var mContext:Context,var key:String,var callback:TipDialogCallback): DialogFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_tip, container, false)
        view.findViewById<TextView>(R.id.yes).setOnClickListener {
            // The callback runs before dismiss, so it fires while the dialog is still attached.
            callback.showAd(key)
            dismiss()
        }
        view.findViewById<TextView>(R.id.no).setOnClickListener { dismiss() }
        return view
    }
    interface TipDialogCallback{
        fun showAd(key:String)
    }
}
