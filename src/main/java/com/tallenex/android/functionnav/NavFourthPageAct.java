/*
 * Calls only the base onCreate, so unlike its sibling pages it sets no layout and skips
 * application registration.
 */
package com.tallenex.android.functionnav;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class NavFourthPageAct extends Activity{
	private Button backBtn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
