/*
 * Lets the user view and edit a light acclimation schedule and exchanges it with a connected
 * device. initFragment binds the views, sets the start and finish dates from today and starts a
 * silent read, and onReceived then fills the switch, week toggle, brightness spinner, dates and
 * color checkboxes from the reply bytes. The fields startingBrightness, selectedWeek, colorBytes
 * and dayDiff are kept current by the listeners, and by addWeek as a side effect. sendToDevice
 * packs them with the displayed dates into an AcclimationModel. While a send or a user-started
 * read is pending, the buttons are disabled and the window ignores touch.
 */
package com.zallalor.aquareef.ui.Fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity

import belka.us.androidtoggleswitch.widgets.ToggleSwitch

import com.zallalor.aquareef.R
import com.zallalor.aquareef.models.AcclimationModel
import com.zallalor.aquareef.ui.MainActivity
import com.zallalor.aquareef.utils.OnDataReadListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AcclimationFragment : _baseFragment(), CompoundButton.OnCheckedChangeListener, OnDataReadListener {

    /**
     * Spinner value from 1 to 100. The default position 49 gives 50.
     */
    private var startingBrightness = 0
    /**
     * Every addWeek call overwrites this, so it holds the week count of the last call.
     */
    private var selectedWeek = 1
    /**
     * onCheckedChanged flips one of these nine channel bits per checkbox, from bit 0 (red) to bit
     * 8 (violet).
     */
    private var colorBytes: Short = 511 //   0000 0001 1111 1111
    /**
     * Days from now to the finish date, as computed by daysFromNow. It is sent with the model.
     */
    private var dayDiff = 0L
    /**
     * Brightness percentage that the device reported in byte 13. It is only displayed.
     */
    private var currentBrightness = 0

    /**
     * The pattern comes from resources. The date texts are written with it and parsed back with
     * it, so those texts must stay in this format.
     */
    private lateinit var sdf: SimpleDateFormat
    private lateinit var radioGroup: ToggleSwitch
    private lateinit var acclimationSend: Button
    private lateinit var spinner: Spinner
    private lateinit var statusSwitch: SwitchCompat
    private lateinit var acclimationRead: Button
    private lateinit var startText: TextView
    private lateinit var finishText: TextView
    private lateinit var currentBrightnessText: TextView
    private lateinit var progressBar: ProgressBar

    //   0000 0001 1111 1111
    //uv 0010 0000
    //col8 1000 0000  cyanCheckbox
    //col7 0100 0000 mintCheckbox
    //col6 0001 0000 whiteCheckBox
    //col5 0000 1000 blueCheckBox
    //col4 0000 0100 royalCheckBox
    //col3 0000 0010 amberCheckBox
    //col2 0000 0001 redCheckBox
    private lateinit var redCheckBox: CheckBox
    private lateinit var amberCheckBox: CheckBox
    private lateinit var blueCheckBox: CheckBox
    private lateinit var royalCheckBox: CheckBox
    private lateinit var whiteCheckBox: CheckBox
    private lateinit var uvCheckBox: CheckBox
    private lateinit var cyanCheckbox: CheckBox
    private lateinit var mintCheckbox: CheckBox
    private lateinit var violetCheckbox: CheckBox


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        setActionBarText(activity.getString(R.string.acclimation_title))

        return inflater.inflate(R.layout.fragment_acclimation, container, false)
    }

    /**
     * Views are looked up through the activity, so the fragment layout must already be in its view
     * tree. sdf must be set before the addWeek calls below.
     */
    override fun initFragment() {
        sdf = SimpleDateFormat(activity.resources.getString(R.string.date_format))

        initRadioGroup(activity)
        initSpinner(activity)

        statusSwitch = activity.findViewById(R.id.status_switch)
        acclimationRead = activity.findViewById(R.id.acclimation_read)
        acclimationSend = activity.findViewById(R.id.acclimation_send)
        startText = activity.findViewById(R.id.start_date_text)
        finishText = activity.findViewById(R.id.finish_date_text)
        currentBrightnessText = activity.findViewById(R.id.current_brightness_text)
        progressBar = activity.findViewById(R.id.progress_bar)

        redCheckBox = activity.findViewById(R.id.redCheckBox)
        amberCheckBox = activity.findViewById(R.id.amberCheckBox)
        blueCheckBox = activity.findViewById(R.id.blueCheckBox)
        royalCheckBox = activity.findViewById(R.id.royalCheckBox)
        whiteCheckBox = activity.findViewById(R.id.whiteCheckBox)
        uvCheckBox = activity.findViewById(R.id.uvCheckBox)
        cyanCheckbox = activity.findViewById(R.id.cyanCheckBox)
        mintCheckbox = activity.findViewById(R.id.mintCheckBox)
        violetCheckbox = activity.findViewById(R.id.violetCheckBox)


        redCheckBox.setOnCheckedChangeListener(this)
        amberCheckBox.setOnCheckedChangeListener(this)
        blueCheckBox.setOnCheckedChangeListener(this)
        royalCheckBox.setOnCheckedChangeListener(this)
        whiteCheckBox.setOnCheckedChangeListener(this)
        uvCheckBox.setOnCheckedChangeListener(this)
        cyanCheckbox.setOnCheckedChangeListener(this)
        mintCheckbox.setOnCheckedChangeListener(this)
        violetCheckbox.setOnCheckedChangeListener(this)

        // Start is today and finish is one week later. The finish is computed last, so
        // selectedWeek ends at 1 and dayDiff counts to the finish, which matches toggle position
        // 0.
        startText.text = addWeek(0)
        finishText.text = addWeek(1)
        acclimationSend.setOnClickListener {
            sendToDevice()
        }
        acclimationRead.setOnClickListener {
            readFromDevice()
        }
        // The first read skips the progress bar and the button lock, but its reply still arrives
        // in onReceived.
        readFromDevice(true)

        // The switch only enables or disables the checkboxes. colorBytes keeps its bits either
        // way.
        statusSwitch.setOnCheckedChangeListener { _, selected ->
            listOf(redCheckBox, amberCheckBox, royalCheckBox, blueCheckBox, whiteCheckBox, uvCheckBox, mintCheckbox, cyanCheckbox, violetCheckbox).forEach {
                it.isEnabled = selected
            }
        }
        activity.invalidateOptionsMenu()
    }

    private fun readFromDevice(isFirst: Boolean = false) {
        if (!isFirst) {
            progressBar.visibility = View.VISIBLE
            setButtonsState(false)
        }
        // The reply goes to onReceived, which re-enables the buttons and hides the progress bar.
        activity.clientAdapter.receive(this, createRepeatedLetters(">"))
    }

    private fun sendToDevice() {
        progressBar.visibility = View.VISIBLE
        setButtonsState(false)
        activity.apply {
            // The dates are parsed back from the displayed text, so what the toggle or the last
            // device read wrote there is what gets sent.
            val acclimationModel = AcclimationModel(
                isOn = statusSwitch.isChecked,
                selectedWeek = selectedWeek,
                startingBrightness = startingBrightness,
                startDate = sdf.parse(startText.text.toString())!!,
                endDate = sdf.parse(finishText.text.toString())!!,
                colorBytes = colorBytes,
                dayDiff = dayDiff
            )
            clientAdapter.send(dataAdapter.prepareAcclimationData(acclimationModel))
        }
        // No reply is awaited for a send, so the UI is restored after a fixed 2000 ms.
        Handler().postDelayed({
            setButtonsState(true)
            progressBar.visibility = View.GONE
        }, 2000)
    }

    /**
     * Called with false before each request and with true after it. The touch flag blocks the
     * whole window, so each false needs a later true, which comes from the send timer or from
     * onReceived.
     */
    private fun setButtonsState(isEnabled: Boolean) {
        acclimationSend.isEnabled = isEnabled
        acclimationRead.isEnabled = isEnabled
        if (!isEnabled) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }


    /**
     * The labels are 1, 2, 4 and 6 weeks at positions 0 to 3, matching the counts in the listener
     * and in onReceived.
     */
    private fun initRadioGroup(activity: FragmentActivity) {
        radioGroup = activity.findViewById(R.id.acclimation_group)
        val labels = ArrayList<String>()
        labels.add(activity.resources.getString(R.string.acclimation_generic_week, 1))
        labels.add(activity.resources.getString(R.string.acclimation_generic_week, 2))
        labels.add(activity.resources.getString(R.string.acclimation_generic_week, 4))
        labels.add(activity.resources.getString(R.string.acclimation_generic_week, 6))
        radioGroup.labels = labels
        radioGroup.checkedTogglePosition = 0
        radioGroup.setOnToggleSwitchChangeListener { position, isChecked ->
            startText.text = addWeek(0)
            val start = sdf.parse(startText.text.toString())
            finishText.text = when (position) {
                0 -> addWeek(1, start!!)
                1 -> addWeek(2, start!!)
                2 -> addWeek(4, start!!)
                3 -> addWeek(6, start!!)
                else -> addWeek(0, start!!)
            }
        }

    }


    /**
     * Positions 0 to 99 hold the strings "1" to "100".
     */
    private fun initSpinner(activity: FragmentActivity) {
        spinner = activity.findViewById(R.id.spinner)
        val numberArray = ArrayList<String>()
        for (i in 1..100) {
            numberArray.add(i.toString())
        }
        // getActivity() is null when the fragment is detached. In that case no adapter or listener
        // is set.
        getActivity()?.let {
            ArrayAdapter(it, android.R.layout.select_dialog_item, numberArray).also { adapter ->
                spinner.onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parentView: AdapterView<*>,
                        selectedItemView: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Position 0 is the entry "1", so the position is shifted by one.
                        startingBrightness = position + 1
                    }

                    override fun onNothingSelected(parentView: AdapterView<*>) {
                    }
                }
                spinner.adapter = adapter
                // Position 49 is the entry "50", and the listener sets startingBrightness to 50.
                spinner.setSelection(49)
            }

        }

    }

    /**
     * Adds the given weeks to the date and formats the result with sdf. As side effects it sets
     * selectedWeek to the week count and dayDiff to the days from now to the result, so a caller
     * that wants these fields to describe the finish must compute the finish last.
     */
    private fun addWeek(numberOfWeekToAdd: Int, date: Date = Calendar.getInstance().time): String {
        selectedWeek = numberOfWeekToAdd
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.WEEK_OF_YEAR, numberOfWeekToAdd)
        val time = cal.time
        dayDiff = daysFromNow(cal.timeInMillis)
        return sdf.format(time)
    }

    /**
     * Truncating division plus one. A target exactly 7 days after a slightly earlier moment lies a
     * few ms under 7 days from now, giving 6 + 1 = 7. A target less than a day away in either
     * direction gives 0 + 1 = 1.
     */
    private fun daysFromNow(timeInMillis: Long): Long =
        ((timeInMillis - Calendar.getInstance().timeInMillis) / (1000 * 60 * 60 * 24)) + 1

    /**
     * Sets the box's bit when it is checked and clears it otherwise, and the masks keep every
     * other bit. For example, unchecking amber on 511 gives 511 and 0b11111111101 = 509. Changes
     * made by setCheck also arrive here whenever a box's state actually changes.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        colorBytes = when (buttonView!!.id) {
            R.id.redCheckBox -> {
                ((if (isChecked) colorBytes.toInt() or 0b00000001 else colorBytes.toInt() and 0b11111111110)).toShort()
            }
            R.id.amberCheckBox -> {
                ((if (isChecked) colorBytes.toInt() or 0b00000010 else colorBytes.toInt() and 0b11111111101)).toShort()
            }
            R.id.royalCheckBox -> {
                ((if (isChecked) colorBytes.toInt() or 0b00000100 else colorBytes.toInt() and 0b11111111011)).toShort()
            }
            R.id.blueCheckBox -> {
                ((if (isChecked) colorBytes.toInt() or 0b00001000 else colorBytes.toInt() and 0b11111110111)).toShort()
            }
            R.id.whiteCheckBox -> {
                ((if (isChecked) colorBytes.toInt() or 0b00010000 else colorBytes.toInt() and 0b11111101111)).toShort()
            }
            R.id.uvCheckBox -> {
                ((if (isChecked) colorBytes.toInt() or 0b00100000 else colorBytes.toInt() and 0b11111011111)).toShort()
            }
            R.id.cyanCheckBox -> {
                ((if (isChecked) colorBytes.toInt() or 0b10000000 else colorBytes.toInt() and 0b11101111111)).toShort()
            }
            R.id.mintCheckBox -> {
                ((if (isChecked) colorBytes.toInt() or 0b01000000 else colorBytes.toInt() and 0b11110111111)).toShort()
            }
            // Violet is bit 8, above the low byte, and setCheck reads it from the high byte
            // instead.
            R.id.violetCheckBox -> {
                ((if (isChecked) colorBytes.toInt() or 0b100000000 else colorBytes.toInt() and 0b11011111111)).toShort()
            }
            else -> colorBytes
        }
    }

    /**
     * Applies bits 0 to 7 of byteL to the eight listed boxes in list order, and checks violet from
     * byteH. Through onCheckedChanged, each box whose state changes also updates colorBytes.
     */
    private fun setCheck(byteL: Byte, byteH: Byte) {
        val checked = listOf(redCheckBox, amberCheckBox, royalCheckBox, blueCheckBox, whiteCheckBox, uvCheckBox, mintCheckbox, cyanCheckbox)
        // The low byte is masked to 0..255 and written as 8 binary digits, one per checkbox.
        // Reversing puts bit 0 (red) first, so index j lines up with the list above. For example
        // 0x05 gives "10100000", which checks red and royal and clears the rest.
        var binary = (byteL.toInt() and 0xFF).toString(2).padStart(8, '0').reversed()
        // Only the exact value 1 checks violet. Any other high byte clears it.
        violetCheckbox.isChecked = byteH.toInt() == 1
        // A zero low byte clears all eight boxes.
        if ((byteL.toInt() == 0)) {
            checked.forEach {
                it.isChecked = false
            }
        } else
            for (j in binary.indices) {
                // Reads the first remaining digit and then drops it, so on pass j the head of the
                // string is bit j.
                val isChecked = binary.first() == '1'
                checked[j].isChecked = isChecked
                binary = binary.drop(1)
            }
    }

    /**
     * The UI is restored first, whatever the reply. Bytes are read as: 1 the on flag, 2 the week
     * count, 3 the starting brightness, 4 to 6 and 7 to 9 the start and finish day, month and
     * two-digit year, 10 and 11 the color bits, and 13 the current brightness. Bytes 0 and 12 are
     * not read.
     */
    override fun onReceived(data: ByteArray, tag: Int) {
        setButtonsState(true)
        progressBar.visibility = View.GONE

        // A reply shorter than 14 bytes changes nothing beyond the restored UI.
        if (data.size >= 14) {
            statusSwitch.isChecked = data[1].toInt() == 1
            // When the device reports off, only the switch is updated, and the schedule fields
            // keep their values.
            if (statusSwitch.isChecked) {
                selectedWeek = data[2].toInt()
                // Week counts 1, 2, 4 and 6 map to toggle positions 0 to 3. Any other count shows
                // position 0, while selectedWeek keeps the raw value.
                val position = when (data[2].toInt()) {
                    1 -> 0
                    2 -> 1
                    4 -> 2
                    6 -> 3
                    else -> 0
                }
                radioGroup.checkedTogglePosition = position
                startingBrightness = data[3].toInt()
                // A brightness of 30 selects position 29, which is the entry "30".
                spinner.setSelection(startingBrightness - 1)
                currentBrightness = data[13].toInt()

                currentBrightnessText.text = "% $currentBrightness"

                // The day and month bytes are padded to two digits, so 5 becomes "05". The year
                // byte is appended after "20" as the last two digits.
                val start = "${data[4].toString().padStart(2, '0')}.${data[5].toString().padStart(2, '0')}.20${data[6].toInt()}"
                val finish = "${data[7].toString().padStart(2, '0')}.${data[8].toString().padStart(2, '0')}.20${data[9].toInt()}"

                // Parsed with the fixed dd.MM.yyyy pattern, then reformatted with sdf so that
                // sendToDevice can parse it back. These texts are written after the toggle
                // position is set, so the device dates are what the fields end with.
                startText.text = sdf.format(SimpleDateFormat("dd.MM.yyyy").parse(start))
                val finishDate = SimpleDateFormat("dd.MM.yyyy").parse(finish)!!
                finishText.text = sdf.format(finishDate)
                // The day count follows the finish date read, counted from now as addWeek does.
                dayDiff = daysFromNow(finishDate.time)
                // Byte 10 holds the eight low channel bits and byte 11 holds the violet flag.
                setCheck(data[10], data[11])

            }
        }
    }

}
