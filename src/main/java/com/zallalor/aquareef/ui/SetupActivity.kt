/*
 * Lets the user pick one of two device models and saves that choice. Tapping a row stores the
 * flags in preferences. From startup it then opens MainActivity; otherwise it returns isUdp as an
 * OK result to the caller. In both cases it saves the chosen model's default schedule as
 * "ActiveSchedule" and finishes.
 */
package com.zallalor.aquareef.ui

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.aquareef.Data.MyPreference
import com.zallalor.aquareef.Data.Pro3DataAdapter
import com.zallalor.aquareef.Data.Pro4DataAdapter
import com.zallalor.aquareef.R
import com.zallalor.aquareef.adapters.OnTapListener
import com.zallalor.aquareef.adapters.SetupAdapter

class SetupActivity : _baseActivity(),OnTapListener {

    private lateinit var setupAdapter: SetupAdapter
    /**
     * Defaults to true, so a launch without the extra goes on to MainActivity.
     */
    private var isFromStartup : Boolean = true


    private val data = listOf<String>(
        "AquaReef Pro 3 (7 Renk)",
        "AquaReef Pro 4 (9 Renk)"
    )

    private lateinit var recyclerView : RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selection)


        //Ui Init
        initView()

        // The check passes whenever the intent has extras. The flag is then read from them, and a
        // missing key gives false.
        if(intent?.extras?.getBoolean("isFromStartup") != null)
            isFromStartup = intent!!.extras!!.getBoolean("isFromStartup")

    }

    private fun initView() {
        val adapter = SetupAdapter(data,this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        setupAdapter = adapter
        this.recyclerView = recyclerView
    }

    override fun onClicked(position: Int) {
        MyPreference.getPreference(applicationContext)
        val editor:SharedPreferences.Editor = MyPreference.data.edit()
        var isUdp = true
        // Position 0, the Pro 3 entry, means isUdp is true; any other position means false.
        if(position!=0)
             isUdp = false

        // userHasSelectType records that a model choice has been made.
        editor.putBoolean("userHasSelectType",true)
        editor.putBoolean("isUdp",isUdp)

        editor.apply()


        if(isFromStartup){
            val myIntent = Intent(this, MainActivity::class.java)
            this.startActivity(myIntent)
        }
        else{
            val data = Intent()
            data.putExtra("isUdp", isUdp)
            // Only the non-startup path sets a result, for a caller that started this screen
            // expecting one.
            setResult(Activity.RESULT_OK, data)
        }

        // The schedule follows the same flag, so position 0 stores the Pro3DataAdapter default and
        // other positions store the Pro4DataAdapter one.
        val defaultSchedule = if (isUdp) Pro3DataAdapter().getDefaultSchedule() else Pro4DataAdapter().getDefaultSchedule()
        val myPreference = MyPreference.getPreference(applicationContext)
        myPreference.setData("ActiveSchedule",defaultSchedule)
        finish()
    }


}
