package com.calculator.squaremeters;

import android.os.Bundle;

import com.squaremeters.calculator.R;

public class MainActivity extends AdBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fetchLinksIfNeeded();
        trackLaunch();
    }
}
