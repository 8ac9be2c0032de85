/*
 * Provides a shared on-screen numeric keypad for calculator screens that use EditText fields with
 * the system keyboard suppressed. bindInputFields finds the fields valTxt_1..valTxt_N. It keeps a
 * map in which exactly one entry is marked true as the active field, and a focus listener moves
 * that mark. The digit, point and delete buttons edit only the active field and then call the
 * subclass's recalculate. A subclass must call setFieldCount before bindInputFields, and
 * setupButtons needs the keypad ids to be in its layout.
 */
package com.calculator.squaremeters;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squaremeters.calculator.R;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

abstract class CalculatorBaseActivity extends AppCompatActivity {

    // Fields whose value will be used for calculation
    // They are stored, as well as their status as "editable" from user
    protected Map<TextView, Boolean> inputFields = new LinkedHashMap<>();

    // implemented by subclasses to refresh the result
    abstract void recalculate();

    /**
     * Every key routes through appendDigit, except the delete key, which edits the active field
     * here directly.
     */
    public void setupButtons() {
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("1");
            }
        });

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("2");
            }
        });

        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("3");
            }
        });

        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("4");
            }
        });

        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("5");
            }
        });

        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("6");
            }
        });

        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("7");
            }
        });

        findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("8");
            }
        });

        findViewById(R.id.button9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("9");
            }
        });

        findViewById(R.id.button0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("0");
            }
        });

        // The point is appended as plain text like any digit.
        findViewById(R.id.buttonpoint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit(".");
            }
        });

        findViewById(R.id.buttoncorrect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Errors are cleared on every field, but only the active field loses its last
                // character, and its cursor is moved back to the end.
                for (Entry<TextView, Boolean> entry : inputFields.entrySet()) {
                    entry.getKey().setError(null);
                    if (entry.getValue()) {
                        if (entry.getKey().getText().toString().length() > 0) {
                            entry.getKey().setText(removeLastChar(entry.getKey().getText().toString()));
                            ((EditText) entry.getKey()).setSelection(entry.getKey().getText().length());
                        }
                    }
                }
                // Runs even when the active field was already empty, so the result is refreshed
                // either way.
                recalculate();
            }
        });
    }

    /**
     * Shows at most two decimals. For example, 2.5 shows as "2.5".
     */
    protected void displayNumber(Double result, TextView tvResult) {
        NumberFormat formatter = new DecimalFormat("##.##");
        displayNumberWithFormat(result, tvResult, formatter);
    }

    protected void displayNumberWithFormat(Double result, TextView tvResult, NumberFormat formatter) {
        // Uses the integer format when the number has no decimals
        formatter = (result - Math.floor(result)) == 0 ? new DecimalFormat("##") : formatter;
        tvResult.setText(formatter.format(result));
    }

    /**
     * Appends to the active field and moves its cursor to the end. Every field must be an EditText
     * because of the cast.
     */
    protected void appendDigit(String digit) {
        for (Entry<TextView, Boolean> entry : inputFields.entrySet()) {
            entry.getKey().setError(null);
            if (entry.getValue()) {
                entry.getKey().setText(entry.getKey().getText().toString() + digit);
                entry.getKey().setEnabled(false);
                entry.getKey().setEnabled(true);
                // Disabling a focused field hands the focus on to the next one: take it back.
                entry.getKey().requestFocus();
                ((EditText) entry.getKey()).setSelection(entry.getKey().getText().length());
            }
        }
        // The subclass recomputes from the updated texts after every key press.
        recalculate();
    }

    /**
     * Binds the fields, suppresses the soft keyboard while keeping focus, and installs the
     * listener that tracks which field is active.
     */
    protected void bindInputFields() {
        //Dynamically link textViews
        for (int i = 1; i < fieldCount + 1; i++) {
            // Looks up ids by name. With a count of 3, it binds valTxt_1 as active and valTxt_2
            // and valTxt_3 as inactive, in that order because of the LinkedHashMap.
            inputFields.put((TextView) findViewById(getResources().getIdentifier("valTxt_" + i, "id", getPackageName())), i == 1);
        }

        // Disables keyboard on the edittext but allow to keep the focus
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Entry<TextView, Boolean> entry : inputFields.entrySet()) {
                entry.getKey().setShowSoftInputOnFocus(false);
            }
        } else { //Alternative for lower android
            try {
                // Calls the same setter through reflection. If it fails, the exception is ignored
                // and the soft keyboard may still appear.
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                for (Entry<TextView, Boolean> entry : inputFields.entrySet()) {
                    method.invoke(entry.getKey(), false);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        // Handles focused fields
        for (final Entry<TextView, Boolean> entry : inputFields.entrySet()) {
            // Gaining focus clears every mark and then marks this field. Losing focus changes
            // nothing, so the last focused field stays active and exactly one entry remains true.
            entry.getKey().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        //Removes focus to all other fields
                        for (Entry<TextView, Boolean> entry : inputFields.entrySet()) {
                            entry.setValue(false);
                        }
                        //Adds focus to selected field
                        entry.setValue(true);
                    }
                }
            });
        }
    }

    /**
     * Returns null or an empty string unchanged. Otherwise it drops one character, so "12.5"
     * becomes "12.".
     */
    public String removeLastChar(String s) {
        return (s == null || s.length() == 0)
                ? s
                : (s.substring(0, s.length() - 1));
    }

    /**
     * Has to be called before bindInputFields. With the default 0, the loop there binds no fields.
     */
    protected void setFieldCount(int count){
        this.fieldCount = count;
    }

    private int fieldCount = 0;

}
