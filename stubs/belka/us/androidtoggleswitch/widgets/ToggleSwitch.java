/*
 * Stand-in for the toggle-switch widget library, which no package registry here serves: one
 * checkable label per entry, one checked at a time. Labels come from setLabels or, in a layout,
 * from android:entries.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class ToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private List<String> labels = new ArrayList<>();
    private int checkedTogglePosition = -1;
    private OnToggleSwitchChangeListener listener;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = attributes.getTextArray(0);
        attributes.recycle();
        if (entries != null) {
            List<String> entryLabels = new ArrayList<>();
            for (CharSequence entry : entries) entryLabels.add(entry.toString());
            setLabels(entryLabels);
        }
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            ToggleButton button = new ToggleButton(getContext());
            button.setTextOn(labels.get(i));
            button.setTextOff(labels.get(i));
            button.setOnClickListener(v -> {
                setCheckedTogglePosition(position);
                if (listener != null) listener.onToggleSwitchChangeListener(position, true);
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCheckedTogglePosition(checkedTogglePosition);
    }

    public int getCheckedTogglePosition() {
        return checkedTogglePosition;
    }

    public void setCheckedTogglePosition(int position) {
        checkedTogglePosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((Checkable) getChildAt(i)).setChecked(i == position);
        }
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }
}
