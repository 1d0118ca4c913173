/*
 * Stand-in for the game engine's activity (the engine is not rebuilt): it opens and shows that the
 * game has started.
 */
package com.mellevex.icelakes.TapTap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game started (engine stand-in)");
        setContentView(text);
    }
}
