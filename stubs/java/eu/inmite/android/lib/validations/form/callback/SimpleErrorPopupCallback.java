/*
 * Stand-in for the form-validation library (not served here): shows each failing field's message as
 * the field's error popup and, when asked, moves the focus to the first failing field.
 */
package eu.inmite.android.lib.validations.form.callback;

import android.content.Context;
import android.widget.TextView;

import java.util.Map;

public class SimpleErrorPopupCallback {

    private final Context context;
    private final boolean focusFirstFail;

    public SimpleErrorPopupCallback(Context context, boolean focusFirstFail) {
        this.context = context;
        this.focusFirstFail = focusFirstFail;
    }

    public void validationComplete(Map<TextView, Integer> failed) {
        boolean first = true;
        for (Map.Entry<TextView, Integer> fail : failed.entrySet()) {
            fail.getKey().setError(context.getString(fail.getValue()));
            if (first && focusFirstFail) {
                fail.getKey().requestFocus();
            }
            first = false;
        }
    }
}
