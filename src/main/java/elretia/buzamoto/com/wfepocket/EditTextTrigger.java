package elretia.buzamoto.com.wfepocket;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.WindowInsets;

/**
 * EditText that consumes the back key while the keyboard is up.
 */
public class EditTextTrigger extends AppCompatEditText {
    public EditTextTrigger(Context context) {
        super(context);
    }


    // Swallows the back key before the IME sees it while the keyboard is up, which the window insets
    // tell from API 30 on; other keys are dispatched normally
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            WindowInsets insets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getRootWindowInsets() : null;
            return insets != null && insets.isVisible(WindowInsets.Type.ime());
        }
        else {
            // Other keys go to dispatchKeyEvent, not to the superclass onKeyPreIme.
            return super.dispatchKeyEvent(event);
        }
    }

}
