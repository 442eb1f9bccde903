/*
 * An autocomplete field that keeps its own threshold in place of the base class's. Filtering runs
 * only when the text is at least that long and contains an '@'; setThreshold and getThreshold
 * write and read that one field.
 */
package elretia.buzamoto.com.wfepocket;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class AutocompleteInputView extends AppCompatAutoCompleteTextView {
    private int mThreshold;

    public AutocompleteInputView(Context context) {
        super(context);
    }

    public AutocompleteInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutocompleteInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThreshold(int threshold) {
        // Negative values clamp to zero, so setThreshold(-3) stores 0 and any text length passes
        // the length test.
        mThreshold = threshold < 0 ? 0 : threshold;
    }

    // Filtering only starts once the threshold is reached and the text contains an '@'
    public boolean enoughToFilter() {
        String text = getText().toString();
        return getText().length() >= mThreshold && text.contains("@");
    }

    public int getThreshold() {
        return mThreshold;
    }
}
