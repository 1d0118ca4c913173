/*
 * Prints what an activity's screen shows (each visible text, button and progress bar) and writes a
 * screenshot of it.
 */
package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class Screen {
    private Screen() {
    }

    /**
     * Prints a header with the activity's simple class name, then walks the whole view tree depth
     * first from the decor view.
     */
    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree, since isShown is false when
        // the view or any ancestor is not visible.
        if (!view.isShown()) return;
        // Views without an id (View.NO_ID is -1) get an empty name; only positive ids are looked
        // up as resource entry names.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Button extends TextView, so buttons must be tested first or they would print as plain
        // text rows. Empty texts are left out.
        if (view instanceof Button) {
            System.out.println("   [button " + name + "] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ProgressBar) {
            System.out.println("   (progress " + name + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    static void screenshot(Activity activity, String fileName) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out root, because createBitmap throws on a zero width or height. The file
        // is written under the relative directory target, which must already exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
