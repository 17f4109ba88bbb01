// Stand-in for MaskedEditText (small UI library): the app only reads it as an EditText.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A text field for a masked value; the app sets no mask, so it is a plain EditText. */
public class MaskedEditText extends EditText {

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
