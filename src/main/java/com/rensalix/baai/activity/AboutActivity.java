/*
 * Shows the about screen, whose title bar has a back button that returns to the previous screen.
 */
package com.rensalix.baai.activity;

import android.os.Bundle;
import android.view.View;

import com.rensalix.baai.R;
import com.rensalix.baai.widgets.TitleBar;

public class AboutActivity extends BaseActivity implements TitleBar.TitleActionListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customSetContentView(R.layout.about_activity_layout);
		// The title is the first two characters of the about string, so substring throws if that
		// string has fewer than two characters.
		titleBar.setTitleAppearance("",
				getString(R.string.about_baai_text).substring(0, 2),
				R.drawable.back, 0);
		titleBar.setTitleActionListener(this);
	}

	@Override
	public void doTitleAction(View v, TitleBar.BT_SOURCE source) {
		switch (source) {
		case LEFT:
			onBackPressed();
			break;

		default:
			break;
		}

	}

}
