/*
 * Number-only edit text that rewrites its own content after each change. The watcher keeps only
 * digits, at most 15 of them, and formats them with US thousands separators plus the suffix. It
 * writes the result back only when it differs from what is shown, with the cursor just before the
 * suffix.
 */
package vn.galnodex.interactive.guessPrice;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.Locale;

import androidx.appcompat.widget.AppCompatEditText;

/** A price field: the digits typed show grouped by thousands with " VND" after, as "1,500,000 VND". */
public class CurrencyEditText extends AppCompatEditText {
    private static final String SUFFIX = " VND";

    public CurrencyEditText(Context context) {
        super(context);
        init();
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurrencyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also drops the commas and suffix of the previous format: "1,5000 VND" after
                // a typed 0 gives "15000", which shows as "15,000 VND".
                String digits = s.toString().replaceAll("[^0-9]", "");
                // Fifteen digits stay below Long.MAX_VALUE, so parseLong cannot overflow. Leading
                // zeros vanish, so "007" shows as "7 VND".
                if (digits.length() > 15) {
                    digits = digits.substring(0, 15);
                }
                String formatted = digits.isEmpty() ? "" : String.format(Locale.US, "%,d", Long.parseLong(digits)) + SUFFIX;
                if (!formatted.equals(s.toString())) {
                    // Detached during setText so that this write does not re-enter
                    // afterTextChanged.
                    removeTextChangedListener(this);
                    setText(formatted);
                    setSelection(Math.max(formatted.length() - SUFFIX.length(), 0));
                    addTextChangedListener(this);
                }
            }
        });
    }
}
