/*
 * Passes this activity to the application singleton's addActivity, then shows the nav_1_page
 * layout; it does nothing else.
 */
package com.tallenex.android.functionnav;

import android.app.Activity;
import android.os.Bundle;

import com.tallenex.android.R;
import com.tallenex.android.telriRioApplication;

public class NavFirstPageAct extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		telriRioApplication.getInstance().addActivity(this);
        setContentView(R.layout.nav_1_page);
    }
}
