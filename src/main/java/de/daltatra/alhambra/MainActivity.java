package de.daltatra.alhambra;

import android.os.Bundle;
import android.widget.FrameLayout;

import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.android.BaseActivity;

/**
 * The launcher activity: sets the content frame that Nativ draws into and starts the framework.
 */
public class MainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Nativ.fl = (FrameLayout) findViewById(R.id.FrameLayout1);
		postOnCreate(savedInstanceState);
	}
}
