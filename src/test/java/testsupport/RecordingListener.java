/*
 * The game's licence-check listener, writing down what it is told ("allow", or "code message").
 */
package testsupport;

import com.m3839.sdk.paid.HykbCheckListener;

import java.util.ArrayList;
import java.util.List;

public class RecordingListener implements HykbCheckListener {
    public final List<String> told = new ArrayList<>();

    @Override
    public void onAllowEnter() {
        told.add("allow");
    }

    @Override
    public void onReject(int code, String message) {
        told.add(code + " " + message);
    }
}
