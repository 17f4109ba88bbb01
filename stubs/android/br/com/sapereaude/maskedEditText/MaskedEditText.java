// Stand-in for MaskedEditText (small UI library): an EditText that lays typed characters into a mask such as "##.#".
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText with a mask from the layout attribute app:mask (declare it as
 * {@code <attr name="mask" format="string"/>}): each '#' takes one typed character, the other mask
 * characters are put in by themselves. Without a mask it is a plain EditText.
 */
public class MaskedEditText extends EditText implements TextWatcher {

    private final String strMask;
    private boolean boolFormatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        String strAttr = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "mask");
        strMask = strAttr == null ? "" : strAttr;
        if (strMask.length() > 0) {
            addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** Writes the typed characters (the text without the mask's own characters) into the mask. */
    @Override
    public void afterTextChanged(Editable s) {
        if (boolFormatting) {
            return;
        }
        StringBuilder objRaw = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i >= strMask.length() || strMask.charAt(i) == '#' || s.charAt(i) != strMask.charAt(i)) {
                objRaw.append(s.charAt(i));
            }
        }
        StringBuilder objMasked = new StringBuilder();
        int intRaw = 0;
        for (int i = 0; i < strMask.length() && intRaw < objRaw.length(); i++) {
            objMasked.append(strMask.charAt(i) == '#' ? objRaw.charAt(intRaw++) : strMask.charAt(i));
        }
        if (!objMasked.toString().equals(s.toString())) {
            boolFormatting = true;
            s.replace(0, s.length(), objMasked);
            Selection.setSelection(s, s.length());
            boolFormatting = false;
        }
    }
}
