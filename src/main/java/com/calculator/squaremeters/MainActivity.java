/*
 * Main screen that opens the calculator on a button click and, once its layout is set, calls
 * fetchLinksIfNeeded and trackLaunch of its base class.
 */
package com.calculator.squaremeters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.squaremeters.calculator.R;

public class MainActivity extends AdBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.bt_calculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, CalculatorActivity.class));
            }
        });
        // Per LinksTest, stored links are fetched again only once they are over 30 days old.
        fetchLinksIfNeeded();
        trackLaunch();
    }
}
