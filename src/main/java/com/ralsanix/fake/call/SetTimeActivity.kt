package com.ralsanix.fake.call

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Lets the user choose when the call comes: "Now" (3 seconds ahead, the callers' own default) or
 * a delay from now. Returns the time as text ("date_set"), in epoch ms ("date_set_m") and the
 * chosen label ("date_set_text").
 */
class SetTimeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(this)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, LABELS)
        listView.setOnItemClickListener { _, _, position, _ ->
            val time = System.currentTimeMillis() + DELAYS[position]
            val data = Intent()
            data.putExtra("date_set", SimpleDateFormat("HH:mm:ss MM/dd/yyyy").format(Date(time)))
            data.putExtra("date_set_m", time)
            data.putExtra("date_set_text", LABELS[position])
            setResult(RESULT_OK, data)
            finish()
        }
        setContentView(listView)
    }

    companion object {
        private val LABELS = arrayOf(
            "Now", "10 Seconds", "30 Seconds", "1 Minute", "5 Minutes", "10 Minutes", "30 Minutes", "1 Hour"
        )
        private val DELAYS = longArrayOf(
            3000, 10_000, 30_000, 60_000, 5 * 60_000, 10 * 60_000, 30 * 60_000, 60 * 60_000
        )
    }
}
