/*
 * Drives a stepped integer picker made of a text view and three image buttons. Increment and
 * decrement move the value by the step and clamp it to the range. The select button toggles
 * whether the two arrow buttons are shown and enabled. Each arrow press notifies the owning
 * activity, and opening a picker registers it with that activity as the one currently shown. The
 * value starts at 0 in a range of 0 to 10, with a step of 1 and the arrows hidden.
 */
package com.core.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvino.ui.section.circle.programs.exercises.AbilicaExercisesActivity;

public class NumberPickerController
{
    public interface IOnChangePickerValue
    {
        void onChangeValue();
    }

    private static final int DEFAULT_MAX   = 10;
    private static final int DEFAULT_MIN   = 0;

    private int minValue;
    private int maxValue;
    private int currentValue;
    private int step;
    private boolean isActive;

    private ImageButton incrementButton;
    private ImageButton decrementButton;
    private ImageButton selectButton;

    private TextView textView;

    private Activity activity;
    private IOnChangePickerValue onChangePickerValueListener;

    /**
     * The activity is cast twice: to the listener interface here, and to the exercises activity
     * when select opens the picker. Any other activity type throws ClassCastException.
     */
    public NumberPickerController(Activity activity, ImageButton incrementButton, ImageButton decrementButton, ImageButton selectButton, TextView textView)
    {
        this.activity = activity;
        this.onChangePickerValueListener = (IOnChangePickerValue)activity;
        this.incrementButton = incrementButton;
        this.decrementButton = decrementButton;
        this.selectButton = selectButton;
        this.textView = textView;
        this.incrementButton.setOnClickListener(onIncrement);
        this.decrementButton.setOnClickListener(onDecrement);
        this.selectButton.setOnClickListener(onSelect);

        minValue = DEFAULT_MIN;
        maxValue = DEFAULT_MAX;
        currentValue = minValue;
        step = 1;
        isActive = false;

        updateText();
        updateState();
    }

    /**
     * INVISIBLE rather than GONE keeps the arrows' space, so the layout does not shift when the
     * picker toggles.
     */
    private void updateState()
    {
        if(isActive == false)
        {
            incrementButton.setEnabled(false);
            incrementButton.setVisibility(View.INVISIBLE);
            decrementButton.setEnabled(false);
            decrementButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            incrementButton.setEnabled(true);
            incrementButton.setVisibility(View.VISIBLE);
            decrementButton.setEnabled(true);
            decrementButton.setVisibility(View.VISIBLE);
        }

        incrementButton.postInvalidate();
        decrementButton.postInvalidate();
    }

    /**
     * The range and step setters leave currentValue and the text as they are; call setCurrentValue
     * afterwards if the value must move into the new range.
     */
    public void setMinValue(int minValue)
    {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
    }

    public void setCurrentValue(int currentValue)
    {
        this.currentValue = currentValue;
        updateText();
    }

    public int getCurrentValue()
    {
        return this.currentValue;
    }

    public void setStep(int step)
    {
        this.step = step;
    }

    private void updateText()
    {
        textView.setText(String.valueOf(currentValue));
        textView.postInvalidate();
    }

    public void setActive(boolean active)
    {
        isActive = active;
        updateState();
    }

    public View.OnClickListener onIncrement = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Steps only from below the maximum, then clamps. With max 10, step 3 and value 9, the
            // value becomes 12 and is cut back to 10; at 10 it stays.
            if(currentValue < maxValue )
            {
                 currentValue = currentValue + step;
            }

            if(currentValue > maxValue )
            {
                currentValue = maxValue;
            }

            // The listener runs before the text refreshes, and also when the value did not change,
            // so it should read getCurrentValue rather than the text view.
            onChangePickerValueListener.onChangeValue();
            updateText();
        }
    };

    public View.OnClickListener onDecrement = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Mirrors increment: with min 0, step 3 and value 2, the value drops to -1 and is
            // raised back to 0.
            if(currentValue > minValue)
            {
                currentValue = currentValue - step;
            }

            if(currentValue < minValue )
            {
                currentValue = minValue;
            }

            onChangePickerValueListener.onChangeValue();
            updateText();
        }
    };

    public View.OnClickListener onSelect = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Registration happens only when opening, before the flag flips.
            if(isActive == false)
            {
                ((AbilicaExercisesActivity)activity).setCurrentShowPicker(NumberPickerController.this);
            }

            isActive = !isActive;

            updateState();
        }
    };
}
