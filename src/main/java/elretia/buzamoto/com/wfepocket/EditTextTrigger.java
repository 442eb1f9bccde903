package elretia.buzamoto.com.wfepocket;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;

/**
 * EditText that consumes the back key while the keyboard is up.
 */
public class EditTextTrigger extends AppCompatEditText {
    public EditTextTrigger(Context context) {
        super(context);
    }


    // Swallows the back key before the IME sees it; other keys are dispatched normally
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }
        else {
            // Other keys go to dispatchKeyEvent, not to the superclass onKeyPreIme.
            return super.dispatchKeyEvent(event);
        }
    }

}
