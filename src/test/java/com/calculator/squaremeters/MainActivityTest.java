package com.calculator.squaremeters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.appcompat.widget.Toolbar;

import com.squaremeters.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsLayoutAndMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.activity_main));
        assertEquals("Square Meters Calculator", activity.getSupportActionBar().getTitle());
        Toolbar bar = activity.findViewById(R.id.action_bar);
        assertEquals(5, bar.getMenu().size());
    }
}
