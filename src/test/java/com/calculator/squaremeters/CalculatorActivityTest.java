/*
 * Drives the calculator through its on-screen keypad under Robolectric, checking the fields, the
 * product in the result view, the two-decimal display and the not-a-number mark.
 */
package com.calculator.squaremeters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.squaremeters.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    private CalculatorActivity calculator;

    /**
     * Opens the calculator with the very intent that the main screen's button starts, so each test
     * also covers that navigation.
     */
    @Before
    public void openFromTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_calculator).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        calculator = Robolectric.buildActivity(CalculatorActivity.class, opened).setup().get();
    }

    /**
     * Clicks each key id in order; the keys type into whichever field has focus.
     */
    private void press(int... keys) {
        for (int key : keys) {
            calculator.findViewById(key).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) calculator.findViewById(id)).getText().toString();
    }

    @Test
    public void keypadComputesLengthTimesWidth() {
        // Length starts focused, so 12.5 goes into valTxt_1 while width is still empty and the
        // result blank.
        press(R.id.button1, R.id.button2, R.id.buttonpoint, R.id.button5);
        assertEquals("", text(R.id.result));
        calculator.findViewById(R.id.valTxt_2).requestFocus();
        press(R.id.button4);
        assertEquals("12.5", text(R.id.valTxt_1));
        // 12.5 x 4 = 50, shown without a decimal part.
        assertEquals("50", text(R.id.result));
    }

    @Test
    public void resultShowsAtMostTwoDecimals() {
        // 3.333 x 3 = 9.999 shows as 10; with width 3.1 the product 10.3323 shows as 10.33.
        press(R.id.button3, R.id.buttonpoint, R.id.button3, R.id.button3, R.id.button3);
        calculator.findViewById(R.id.valTxt_2).requestFocus();
        press(R.id.button3);
        assertEquals("10", text(R.id.result));
        press(R.id.buttonpoint, R.id.button1);
        assertEquals("10.33", text(R.id.result));
    }

    @Test
    public void correctKeyRemovesTheLastCharacterOfTheFocusedFieldOnly() {
        press(R.id.button2);
        calculator.findViewById(R.id.valTxt_2).requestFocus();
        // Width 35 is corrected back to 3 while length stays untouched: 2 x 3 = 6.
        press(R.id.button3, R.id.button5, R.id.buttoncorrect);
        assertEquals("2", text(R.id.valTxt_1));
        assertEquals("3", text(R.id.valTxt_2));
        assertEquals("6", text(R.id.result));

        calculator.findViewById(R.id.valTxt_1).requestFocus();
        press(R.id.buttoncorrect);
        assertEquals("", text(R.id.valTxt_1));
        assertEquals("", text(R.id.result));
    }

    @Test
    public void aLonePointIsMarkedAsNotANumber() {
        // A lone point fails to parse, so it is marked; removing it empties the field and the mark
        // goes.
        press(R.id.buttonpoint);
        TextView length = calculator.findViewById(R.id.valTxt_1);
        assertEquals("Not a number", length.getError().toString());
        press(R.id.buttoncorrect);
        assertNull(length.getError());
    }
}
