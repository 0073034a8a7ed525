/*
 * Spinner whose setSelection also calls a separately stored listener with the chosen position, so
 * the activity hears of a selection even when it repeats the current one.
 */
package com.drareTo.changemydns;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class MySpinner extends Spinner {

    AdapterView.OnItemSelectedListener itemSelectedListener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        // The listener gets null for the view and 0 for the id, and only calls to
        // setSelection(int) reach it.
        if (itemSelectedListener != null)
            itemSelectedListener.onItemSelected(this, null, position, 0);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

}
