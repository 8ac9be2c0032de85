/*
 * Computes an area as the product of the input fields. recalculate() multiplies the value of each
 * field and shows the product, or blanks the result until each field parses as a number.
 */
package com.calculator.squaremeters;

import android.os.Bundle;
import android.widget.TextView;

import com.squaremeters.calculator.R;

/**
 * Square meters: length (valTxt_1) x width (valTxt_2).
 */
public class CalculatorActivity extends CalculatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        setFieldCount(2);
        bindInputFields();
        setupButtons();
    }

    /**
     * An empty field clears the result; one that is not a number, such as ".", is marked too.
     */
    @Override
    void recalculate() {
        TextView result = (TextView) findViewById(R.id.result);
        // Starts at 1, the neutral factor; with fields 12.5 and 4 the product ends at 50, and with
        // two factors the order keySet yields them in doesn't matter.
        double area = 1;
        boolean complete = true;
        for (TextView field : inputFields.keySet()) {
            String text = field.getText().toString();
            try {
                area *= Double.parseDouble(text);
            } catch (NumberFormatException e) {
                // The loop goes on after a failure so each bad non-empty field gets its own mark;
                // an empty field also fails to parse but stays unmarked.
                complete = false;
                if (text.length() > 0) {
                    field.setError(getString(R.string.not_a_number));
                }
            }
        }
        if (complete) {
            displayNumber(area, result);
        } else {
            result.setText("");
        }
    }
}
