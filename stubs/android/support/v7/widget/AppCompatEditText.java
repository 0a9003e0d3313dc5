// Stand-in for the old support library's android.support.v7.widget.AppCompatEditText (not
// served), the superclass of the served MaterialEditText 2.1.4. A plain EditText with the three
// constructors MaterialEditText calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Unlike the support library's class, this one applies no background tint.
 */
public class AppCompatEditText extends EditText {

    public AppCompatEditText(Context context) {
        super(context);
    }

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
