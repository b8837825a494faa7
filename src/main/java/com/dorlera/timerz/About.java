package com.dorlera.timerz;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen. The icon, name, version, author, links and licence all come from about_layout.
 */
public class About extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
    }
}
