package com.mivito.wallpaperhd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

/**
 * Waiting screen that AdManager starts for a result before it shows an ad. After "perception"
 * milliseconds it returns RESULT_OK; leaving it earlier returns nothing, so the ad is dropped.
 */
public class consume extends Activity
{
	private final Handler handler = new Handler();

	private final Runnable done = new Runnable()
	{
		@Override
		public void run()
		{
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("lalitkumar"));
		setContentView(text);
		handler.postDelayed(done, getIntent().getLongExtra("perception", 0));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		handler.removeCallbacks(done);
		finish();
	}
}
