/*
 * Shows the downloads layout as a plain screen, with no other logic.
 */
package com.pritator.lockWatch;

import android.app.Activity;
import android.os.Bundle;

public class downloads extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloads);
	}
}
