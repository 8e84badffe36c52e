/*
 * Lets the user edit one light channel of the stored active schedule: its start, ramp-up,
 * ramp-down and stop times, its level from 0 to 100, and its moon and blue settings. The channel
 * is chosen by the colorIndex extra, which is matched against the index of each entry in the
 * schedule stored as JSON under "ActiveSchedule". The edited values stay in the views until OK or
 * Send calls setProp, which copies them into that entry and saves the whole schedule. Send then
 * also transmits that entry's bytes to the device. Each picked time is checked against its
 * neighbouring times before the dialog writes it back.
 */
package com.zallalor.aquareef.ui;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.zallalor.aquareef.Data.DataSchedule;
import com.zallalor.aquareef.Data.MyPreference;
import com.zallalor.aquareef.Data.Schedule;
import com.zallalor.aquareef.R;
import com.zallalor.aquareef.models.TimeValidationModel;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ColorSetActivity extends _baseActivity {

    private TextView txtStart,txtUp, txtDown, txtStop, txtLevel;
    private SeekBar seekBar;
    private Switch moon;
    private ToggleSwitch blue;
    private String   color;
    /**
     * The entry of scheduleData whose index equals colorIndex. It stays null if none matches, and
     * then initActivity stops early.
     */
    private DataSchedule dataSchedule;
    /**
     * The time TextView whose dialog was opened last; the dialog callback writes the picked time
     * here.
     */
    private TextView txtTime;
    private Character colorCode;
    private int colorIndex;
    /**
     * The whole schedule; setProp saves all of it, not just the edited entry.
     */
    private Schedule scheduleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_set);
        // setSeekBarColor and the title both read color, so these extras must already be set
        // before initActivity runs.
        color           = getIntent().getExtras().getString("color");
        colorIndex      = getIntent().getExtras().getInt("colorIndex");
        colorCode       = getIntent().getExtras().getChar("colorCode");
    }

    @Override
    public  void initActivity(){
        super.initActivity();

        txtStart    = findViewById(R.id.color_txtStart);
        txtUp       = findViewById(R.id.color_txtUp);
        txtDown     = findViewById(R.id.color_txtDown);
        txtStop     = findViewById(R.id.color_txtStop);
        txtLevel    = findViewById(R.id.color_texLevel);

        seekBar     = findViewById(R.id.color_seek);
        // Needs color from onCreate; a name that has no case keeps the layout's own progress
        // colour.
        setSeekBarColor();

        blue     = findViewById(R.id.color_toggle_blue);
        moon        = findViewById(R.id.color_sw_moon);

        loadData();
        // finish() inside loadData does not stop this method, so this check keeps the code below
        // from using a null entry.
        if(dataSchedule == null)
            return;
        int upDownVisibility = (dataSchedule.getCode()=='h')? View.GONE :View.VISIBLE;
        TextView txtTitle = findViewById(R.id.color_txtTitle);
        txtTitle.setText(color);

        Button btnCancel    = findViewById(R.id.color_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button btnOk    = findViewById(R.id.color_btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setProp also saves the schedule, so OK keeps the edits without sending them.
                setProp();
                finish();
            }
        });

        Button btnSend    = findViewById(R.id.color_btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setProp runs first so the bytes sent come from the edited values.
                setProp();
                sendData();
                finish();
            }
        });

        LinearLayout lytStart   = findViewById(R.id.color_start);
        lytStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                showTimeDialog(R.id.color_txtStart);
            }
        });

        LinearLayout lytUp   = findViewById(R.id.color_up);
        lytUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                showTimeDialog(R.id.color_txtUp);
            }
        });
        lytUp.setVisibility(upDownVisibility);

        LinearLayout lytDown   = findViewById(R.id.color_down);
        lytDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                showTimeDialog(R.id.color_txtDown);
            }
        });
        lytDown.setVisibility(upDownVisibility);

        LinearLayout lytStop   = findViewById(R.id.color_stop);
        lytStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                showTimeDialog(R.id.color_txtStop);
            }
        });

        setListener(seekBar,R.id.color_texLevel,R.id.color_toggle_level);

        LinearLayout lytMoon   = findViewById(R.id.color_lyt_moon);
        if(dataSchedule.getCode()=='h')
            lytMoon.setVisibility(View.VISIBLE);
        else
            lytMoon.setVisibility(View.GONE);

        getSupportActionBar().setTitle(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setSeekBarColor(){
        switch (color){
            case "Violet":
                setBackGroundColor(seekBar,Color.parseColor("#9B59B6"));
                break;
            case "Blue":
            setBackGroundColor(seekBar,Color.parseColor("#387ef5"));
                break;
            case "Royal Blue":
            // "Royal Blue" and "R.Blue" share a colour, as do "PC Amber" and "Amber" below.
            case "R.Blue":
                setBackGroundColor(seekBar,Color.parseColor("#11c1f3"));
                break;
            case "UV":
                setBackGroundColor(seekBar,Color.parseColor("#886aea"));
                break;
            case "Green":
                setBackGroundColor(seekBar,Color.parseColor("#33cd5f"));
                break;
            case "White":
                setBackGroundColor(seekBar,Color.parseColor("#b2b2b2"));
                break;
            case "D.White":
                setBackGroundColor(seekBar,Color.parseColor("#ffc900"));
                break;
            case "Cyan":
                setBackGroundColor(seekBar,Color.parseColor("#0ABDE3"));
                break;
            case "PC Amber":
            case "Amber":
                setBackGroundColor(seekBar,Color.parseColor("#D35400"));
                break;
            case "Mint":
                setBackGroundColor(seekBar,Color.parseColor("#2ECC71"));
                break;
            case "Moon":
                setBackGroundColor(seekBar,Color.parseColor("#040404"));
                break;
            default:
        }
    }
    private void setBackGroundColor(SeekBar seekBar, int color){
        // Expects a layer-list progress drawable whose layer 1 is a ClipDrawable; any other
        // drawable makes these casts throw ClassCastException.
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        ClipDrawable clipDrawable = (ClipDrawable) layerDrawable.getDrawable(1);
        clipDrawable.setColorFilter(color, PorterDuff.Mode.SRC_OVER);
    }
    private void loadData() {
        MyPreference pref = MyPreference.getPreference(ColorSetActivity.this);
        String stringData = pref.getData("ActiveSchedule");
        // With no saved schedule, the default is stored right away so later reads find the same
        // data.
        if(stringData == null){
            scheduleData =  dataAdapter.getDefaultSchedule();
            MyPreference pre = MyPreference.getPreference(this.getApplicationContext());
            pre.setData("ActiveSchedule",scheduleData);
        }else{
            scheduleData = new Gson().fromJson(stringData, Schedule.class);
        }


        // Picks the first entry whose index equals colorIndex.
        for (DataSchedule item: scheduleData.getData()) {
            if(item.getIndex()== colorIndex){
                dataSchedule = item;
                break;
            }
        }

        if(dataSchedule != null){
            txtStart.setText(dataSchedule.getStart());
            txtUp.setText(dataSchedule.getUp());
            txtDown.setText(dataSchedule.getDown());
            txtStop.setText(dataSchedule.getStop());
            // The level is written to both the text and the seek bar, because setProp later reads
            // the level back from the text.
            txtLevel.setText(dataSchedule.getLevel() + "");
            seekBar.setProgress(dataSchedule.getLevel());
            moon.setChecked(dataSchedule.isMoon());
            blue.setCheckedTogglePosition(dataSchedule.getBlue());
        }else {
            Toast.makeText(getApplicationContext(), "Bir sorun ile karşılaşıldı.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }
    private void sendData() {
        // Over UDP the same bytes are sent three times, 50 ms apart, and an exception only skips
        // that one attempt.
        if(isUdp()){
            for (int i = 0; i < 3; i++) {
                try {
                    sendDataDevice(dataSchedule.getByte(this));
                    Thread.sleep(50);
                } catch (Exception error) {

                }
            }
        }else{
            sendDataDevice(dataSchedule.getByte(this));
        }

    }

    private void setProp() {
        dataSchedule.setStart(txtStart.getText().toString());
        dataSchedule.setUp(txtUp.getText().toString());
        dataSchedule.setDown(txtDown.getText().toString());
        dataSchedule.setStop(txtStop.getText().toString());
        // txtLevel always holds a whole number, because the seek bar and step listeners keep it in
        // sync with the progress.
        dataSchedule.setLevel(Integer.parseInt(txtLevel.getText().toString()));
        dataSchedule.setMoon(moon.isChecked());
        dataSchedule.setBlue(blue.getCheckedTogglePosition());
        MyPreference pref = MyPreference.getPreference(ColorSetActivity.this);
        // dataSchedule is the entry loadData found in scheduleData, so saving scheduleData stores
        // these edits.
        pref.setData("ActiveSchedule",scheduleData);
    }


    private void showTimeDialog(final int txtId) {
        txtTime =findViewById(txtId);
        final Calendar c = Calendar.getInstance();
        // Expects "HH:mm" text, e.g. "07:30" gives hour 7 (chars 0-1) and minute 30 (from char 3
        // on).
        int hour        = Integer.parseInt(txtTime.getText().toString().substring(0,2));
        int minute      = Integer.parseInt(txtTime.getText().toString().substring(3));
        TimePickerDialog timePickerDialog = new TimePickerDialog(ColorSetActivity.this,
            new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker,
                                      int selectedHour, int selectedMinute) {

                    String time  = String.format("%02d", selectedHour)+":"+String.format("%02d", selectedMinute);
                    TimeValidationModel inputValid = isInputValid(txtId,time);
                    if(inputValid.isValid())
                        txtTime.setText(time);
                    else
                        Toast.makeText(getApplicationContext(), inputValid.getMessage(), Toast.LENGTH_LONG).show();
                }
            }, hour, minute, true);
        timePickerDialog.show();
    }


    /**
     * Returns check=true only when the time passes its rule. If a field can't be parsed, check
     * stays false and the message stays empty.
     */
    private TimeValidationModel isInputValid(final int txtId,String time){
        boolean check=false;
        String message ="";
        try{
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            Date picked      = df.parse(time);
            Date start      ;
            Date up         ;
            Date down       ;
            Date stop       ;

            switch (txtId){
                case R.id.color_txtStart:
                    // Start has no rule, so any time is accepted.
                    check = true;
                    break;
                case R.id.color_txtUp:
                    start = df.parse(txtStart.getText().toString());
                    down  = df.parse(txtDown.getText().toString());
                    // Up must fall strictly between start and down, e.g. start 08:00 and down
                    // 20:00 accept 10:00 but reject 08:00 and 20:00.
                    if(isTimeInRange(start,down, picked))
                        check =true;
                    else
                        message =getString(R.string.raise_time_range_check) ;
                    break;
                case R.id.color_txtDown:
                    up  = df.parse(txtUp.getText().toString());
                    stop= df.parse(txtStop.getText().toString());
                    // Down must fall strictly between up and stop, using the same strict bounds.
                    if(isTimeInRange(up,stop, picked))
                        check =true;
                    else
                        message =getString(R.string.down_time_range_check) ;
                    break;
                case R.id.color_txtStop:
                    down    = df.parse(txtDown.getText().toString());

                    Calendar calDown    = Calendar.getInstance();
                    calDown.setTime(down);
                    // Both calendars get the same day of month, so only the time of day decides
                    // the comparison.
                    calDown.set(Calendar.DATE, 1);

                    Calendar calPicked   = Calendar.getInstance();
                    calPicked.setTime(picked);
                    calPicked.set(Calendar.DATE, 1);
                    // Stop must be strictly later than down, e.g. down 20:00 rejects a stop of
                    // 20:00 and accepts 20:01.
                    if(calPicked.after(calDown))
                        check =true;
                    else
                        message =getString(R.string.stop_time_range_check);
                    break;
            }
        }catch (Exception ex){

        }

        return new TimeValidationModel(check,message);
    }

    private boolean isTimeInRange(Date startDate, Date endDate, Date compareDate) {
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        // All three times move by the same day, so their order is unchanged; the result is start <
        // compare < end, with both ends excluded.
        start.add(Calendar.DATE,1);

        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        end.add(Calendar.DATE,1);

        Calendar compareObj = Calendar.getInstance();
        compareObj.setTime(compareDate);
        compareObj.add(Calendar.DATE,1);

        return compareObj.after(start) && compareObj.before(end);
    }

    /**
     * The up arrow closes the screen like Cancel, without saving.
     */
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    /**
     * The radio group acts as step buttons. redPlus (+) raises the level by 1 and minus (-)
     * lowers it by 1, both within 0..100.
     */
    private void setListener(SeekBar seekBar, int txtId,int checkBtnId) {
        final TextView  valText = findViewById(txtId);
        RadioGroup radioGroup = findViewById(checkBtnId);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Steps run only while progress is in 0..100 and are skipped at the bounds, e.g. +
                // at 100 does nothing.
                if (seekBar.getProgress() >= 0 && seekBar.getProgress() <= 100) {
                    if(checkedId == R.id.redPlus && seekBar.getProgress() < 100){
                        seekBar.setProgress(seekBar.getProgress() +1);
                        valText.setText(String.valueOf(seekBar.getProgress()));
                        // Clearing the check lets the same button fire again, since the listener
                        // only runs when the checked button changes. The clear itself calls back
                        // with -1, which matches neither branch.
                        group.clearCheck();

                    }else if(checkedId == R.id.minus && seekBar.getProgress()> 0){
                        seekBar.setProgress(seekBar.getProgress() -1);
                        valText.setText(String.valueOf(seekBar.getProgress()));
                        group.clearCheck();
                    }
                }
            }
        });

        //seekbar listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Also runs on setProgress calls from code, so loadData and the step buttons
                // update the text through here as well.
                valText.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sets the final value once more when the drag ends.
                valText.setText(String.valueOf(seekBar.getProgress()));
            }
        });

    }
}
