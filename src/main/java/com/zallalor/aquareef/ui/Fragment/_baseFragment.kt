package com.zallalor.aquareef.ui.Fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.zallalor.aquareef.ui.MainActivity

/**
 * A screen shown inside MainActivity; initFragment runs once its view is in the activity.
 */
abstract class _baseFragment : Fragment() {

    // Set on attach, so onCreateView can use it; getActivity() stays as it is.
    @get:JvmName("getMainActivity")
    lateinit var activity: MainActivity

    /**
     * Valid only after attach; before that the lateinit activity throws.
     */
    val bytesCount: Int
        get() = activity.bytesCount

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when hosted outside MainActivity.
        activity = context as MainActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, including when the fragment comes back from the back stack.
        initFragment()
    }

    abstract fun initFragment()

    fun setActionBarText(text: String) {
        activity.supportActionBar?.title = text
    }

    fun createRepeatedLetters(letter: String): String = activity.createRepeatedLetters(letter)
}
