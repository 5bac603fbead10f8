/*
 * Menu screen that sends each button tap to a product or profile screen and logs the choice first.
 * Each logged tap is a LinkedHashMap with screen, subscreen and type keys. It is handed to the
 * DataHelper singleton before the next activity starts. Back only closes the screen and logs
 * nothing.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper

class AppChooseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_choose)
    }

    /**
     * Dispatches on the tapped view's id, and an id not listed here does nothing. In every branch,
     * screen and subscreen hold the same value. A LinkedHashMap keeps the keys in the order they
     * are put in.
     */
    fun onClick(view: View) {
        if (view.id == R.id.btnSales) {
            val data : LinkedHashMap<String,String> = linkedMapOf()
            data["screen"] = "sales"
            data["subscreen"] = "sales"
            data["type"] = "click"
            DataHelper.getInstance().addLog(data)
            startActivity(Intent(this, SalesActivity::class.java))
        } else if (view.id == R.id.btnWhatman) {
            val data : LinkedHashMap<String,String> = linkedMapOf()
            data["screen"] = "whatman"
            data["subscreen"] = "whatman"
            data["type"] = "click"
            DataHelper.getInstance().addLog(data)
            startActivity(Intent(this, WhatmanActivity::class.java))
        } else if (view.id == R.id.btnGenomics) {
            val data : LinkedHashMap<String,String> = linkedMapOf()
            data["screen"] = "genomics"
            data["subscreen"] = "genomics"
            data["type"] = "click"
            DataHelper.getInstance().addLog(data)
            startActivity(Intent(this, GenomicsActivity::class.java))
        } else if (view.id == R.id.btnHiClone) {
            val data : LinkedHashMap<String,String> = linkedMapOf()
            // The logged name is hyclone, while the button and the target activity use HiClone.
            data["screen"] = "hyclone"
            data["subscreen"] = "hyclone"
            data["type"] = "click"
            DataHelper.getInstance().addLog(data)
            startActivity(Intent(this, HiCloneActivity::class.java))
        } else if (view.id == R.id.btnBack) {
            // No log entry and no new screen; the previous activity in the task shows again.
            finish()
        } else if (view.id == R.id.profile) {
            val data : LinkedHashMap<String,String> = linkedMapOf()
            data["screen"] = "profile"
            data["subscreen"] = "profile"
            data["type"] = "click"
            DataHelper.getInstance().addLog(data)
            startActivity(Intent(this, EditProfileActivity::class.java))
        }
    }
}
