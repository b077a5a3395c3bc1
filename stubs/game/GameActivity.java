// Stand-in for the game engine's activity (the game that calls CBBridge): a plain screen for the
// game to sit in. It asks for privacy consent first, as the host-app layer expects.
package game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.adsdk.sdk.activity.PrivacyActivity;

public class GameActivity extends Activity {

    private boolean privacyConfirmed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        privacyConfirmed = PrivacyActivity.isConfirmPrivacy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            privacyConfirmed = resultCode == RESULT_OK;
        }
    }

    public boolean isPrivacyConfirmed() {
        return privacyConfirmed;
    }
}
