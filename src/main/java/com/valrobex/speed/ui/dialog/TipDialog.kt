package com.valrobex.speed.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.valrobex.speed.R

/**
 * Asks for confirmation before handing key to the callback. The key is kept in the arguments, so
 * a dialog that the framework restores through the no-argument constructor gets it back, and the
 * fragment that showed it as its callback.
 */
class TipDialog(var mContext:Context?,var key:String,var callback:TipDialogCallback?): DialogFragment() {
    constructor() : this(null, "", null)
    init { arguments = bundleOf("key" to key) }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        key = requireArguments().getString("key", key)
        if (callback == null) callback = parentFragment as? TipDialogCallback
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
            callback?.showAd(key)
            dismiss()
        }
        view.findViewById<TextView>(R.id.no).setOnClickListener { dismiss() }
        return view
    }
    interface TipDialogCallback{
        fun showAd(key:String)
    }
}
