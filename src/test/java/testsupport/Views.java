/*
 * Views of an activity's screen, looked up by their resource names as the app's code does.
 */
package testsupport;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public final class Views {
    private Views() {
    }

    public static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    public static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    public static boolean shown(Activity activity, String name) {
        return view(activity, name).getVisibility() == View.VISIBLE;
    }
}
