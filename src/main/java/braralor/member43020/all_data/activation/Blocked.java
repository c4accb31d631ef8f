/*
 * Shows only the activity_blocked layout; Activation opens it and then finishes when the stored
 * record is blocked.
 */
package braralor.member43020.all_data.activation;

import android.app.Activity;
import android.os.Bundle;

import braralor.member43020.all_data.R;

public class Blocked extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);
    }
}
