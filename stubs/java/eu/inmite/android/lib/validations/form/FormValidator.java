/*
 * Stand-in for the form-validation library (not served here). Checks the annotated TextView fields
 * of the given object, fields in ascending order, @NotEmpty before @MinLength on a field, and hands
 * each failing field with its first failed rule's message to the callback.
 */
package eu.inmite.android.lib.validations.form;

import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eu.inmite.android.lib.validations.form.annotations.MinLength;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

public final class FormValidator {

    private FormValidator() {
    }

    public static boolean validate(Object target, SimpleErrorPopupCallback callback) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : target.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(NotEmpty.class) || field.isAnnotationPresent(MinLength.class)) {
                fields.add(field);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return order(a) - order(b);
            }
        });

        Map<TextView, Integer> failed = new LinkedHashMap<TextView, Integer>();
        for (Field field : fields) {
            TextView view;
            try {
                field.setAccessible(true);
                view = (TextView) field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String text = view.getText().toString();
            NotEmpty notEmpty = field.getAnnotation(NotEmpty.class);
            MinLength minLength = field.getAnnotation(MinLength.class);
            if (notEmpty != null && text.trim().isEmpty()) {
                failed.put(view, notEmpty.messageId());
            } else if (minLength != null && text.length() < minLength.value()) {
                failed.put(view, minLength.messageId());
            }
        }
        callback.validationComplete(failed);
        return failed.isEmpty();
    }

    private static int order(Field field) {
        NotEmpty notEmpty = field.getAnnotation(NotEmpty.class);
        return notEmpty != null ? notEmpty.order() : field.getAnnotation(MinLength.class).order();
    }
}
