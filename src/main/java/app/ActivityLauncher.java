package app;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * Opens a screen with its data as extras "param1", "param2", ... in the order given. Strings
 * and booleans are put as such, so getStringExtra and getBooleanExtra read them back; anything
 * else is put as Serializable.
 */
public final class ActivityLauncher
{

    public enum Transition {
        /** No window animation. */
        NONE
    }

    private ActivityLauncher() {
    }

    /**
     * With clearBackStack the new screen starts a fresh task and the calling screen finishes, so
     * back does not return to anything opened before it.
     */
    public static void launch(Activity activity, Class<?> target, Serializable[] data,
            boolean clearBackStack, Transition transition) {
        Intent intent = new Intent(activity, target);
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                String name = "param" + (i + 1);
                Serializable value = data[i];
                if (value instanceof String)
                    intent.putExtra(name, (String) value);
                else if (value instanceof Boolean)
                    intent.putExtra(name, ((Boolean) value).booleanValue());
                else
                    intent.putExtra(name, value);
            }
        }
        if (clearBackStack)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        if (transition == Transition.NONE)
            activity.overridePendingTransition(0, 0);
        if (clearBackStack)
            activity.finish();
    }
}
