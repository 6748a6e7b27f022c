/*
 * Shows a ping run in a frameless, non-cancelable dialog as success or failure, packet loss, and
 * minimum, maximum and average delay. Constructor values go into the arguments, onAttach reloads
 * the fields from them, and onCreateView reads only those fields.
 */
package com.valrobex.speed.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.valrobex.speed.R
import com.valrobex.speed.utils.NumUtils

/**
 * Shows the outcome of a ping run: reqCount probes were sent, respCount answered, and list holds
 * one delay per answer. The figures are kept in the arguments, so a dialog that the framework
 * restores through the no-argument constructor shows them again.
 */
class PingDetailsDialog(var titleText:String,var reqCount: Int,var respCount:Int,var list:MutableList<Int>) :DialogFragment() {
    constructor() : this("", 0, 0, mutableListOf())
    /**
     * ArrayList copies the list, so later changes by the caller do not reach the bundle.
     */
    init { arguments = bundleOf("title" to titleText, "req" to reqCount, "resp" to respCount, "list" to ArrayList(list)) }

    private lateinit var mContext: Context
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext=context
        // The list key is always present because init writes it, so the non-null assertion holds.
        requireArguments().let {
            titleText = it.getString("title", titleText)
            reqCount = it.getInt("req")
            respCount = it.getInt("resp")
            list = it.getIntegerArrayList("list")!!
        }
        // setStyle has to run before the dialog is created, and that comes after attach.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullDialog)
    }
    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.dialog_ping_details, container, false)
        // Only the button wired below can close it.
        isCancelable=false
        if(list.size>0){
            view.findViewById<TextView>(R.id.title_text).setText("连接${titleText}成功")
        }else{
            view.findViewById<TextView>(R.id.title_text).setText("连接${titleText}失败")
        }
        view.findViewById<TextView>(R.id.packet_loss).setText("${NumUtils.numFormat((1-respCount/reqCount.toDouble())*100,1,3,1,1)}%")
        view.findViewById<TextView>(R.id.request_num).setText("${reqCount}")
        view.findViewById<TextView>(R.id.response_num).setText("${respCount}")
        // An empty list gives null here, shown as the text null, as the average does below.
        view.findViewById<TextView>(R.id.min_delay).setText("${list.minOrNull()}")
        view.findViewById<TextView>(R.id.max_delay).setText("${list.maxOrNull()}")
        if(list.size!=0){
            // Integer division truncates: delays 10 and 15 give 12.
            view.findViewById<TextView>(R.id.avg_delay).setText("${list.sum()/list.size}")
        }else{
            view.findViewById<TextView>(R.id.avg_delay).setText("null")
        }
        view.findViewById<TextView>(R.id.btn).setOnClickListener { dismiss() }

        return view
    }

}
