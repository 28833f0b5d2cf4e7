/*
 * Shows the about screen: on creation the activity only inflates the about layout as its content.
 */
package dalsanex.mp3cut;

import android.app.Activity;
import android.os.Bundle;

public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
