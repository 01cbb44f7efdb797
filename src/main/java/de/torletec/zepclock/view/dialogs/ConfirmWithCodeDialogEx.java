/*
 * Shows a numeric keypad dialog that builds a decimal number as a string, one key at a time, and
 * hands the final string to an OnNumberSetListener when the finish button is pressed. setup
 * normalises the start value through DecimalNumber and fixes the allowed integer and fraction
 * digit counts and whether a sign is allowed. These values must be set before onCreateView, which
 * wires every key and reads them to hide the sign and dot keys. Digit, dot, sign and backspace
 * keys edit mNumber through addDigit, doChangeSign and doBackspace, and each of those vibrates and
 * then redraws the text field.
 */
package de.torletec.zepclock.view.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.torletec.zepclock.R;

public class ConfirmWithCodeDialogEx extends DialogFragment {

    public enum DisplayMode {
        INTERNAL, CURRENCY
    }

    DisplayMode mDisplayMode = DisplayMode.CURRENCY;

    /**
     * Call this before the dialog is shown, since onCreateView reads these fields. The start value
     * goes through DecimalNumber, so "3.50" is stored as "3.5", "3.00" as "3" and an empty string
     * as "0"; text that is not a number throws NumberFormatException here.
     */
    public ConfirmWithCodeDialogEx setup(String title, String dezimalwert, int vorkomma, int nachkomma, boolean negativErlaubt) {
        mTitle = title;
        mNumber = new DecimalNumber(dezimalwert).toString();
        mVorkomma = vorkomma;
        mNachkomma = nachkomma;
        mNegativErlaubt = negativErlaubt;
        return this;
    }

    public ConfirmWithCodeDialogEx setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        return this;
    }

    /**
     * mDot is the separator stored in mNumber and searched by isValid, while mDisplayDot is the
     * dot key's label and the token addDigit recognises. Both are "." so the dot key's
     * DigitListener, built with mDot, matches mDisplayDot.
     */
    String mDot = ".";
    String mDisplayDot = ".";
    TextView txtNumber;
    ImageButton btnBackspace;
    Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    Button btnSign, btnDot;

    Vibrator mVibrator;
    int mVorkomma;
    int mNachkomma;
    boolean mNegativErlaubt;
    /**
     * The current entry as typed is never empty, because backspace falls back to "0" rather than
     * leaving "" or "-".
     */
    String mNumber = "0";
    String mTitle = "";
    OnNumberSetListener onNumberSetListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        super.getDialog().setTitle(mTitle);
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        final View rootView = inflater.inflate(R.layout.dialog_numeric_keypad_fragment,
                container, false);

        txtNumber = rootView.findViewById(R.id.txtNumber);
        btnBackspace = rootView.findViewById(R.id.btnBackspace);

        btn0 = rootView.findViewById(R.id.button0);
        btn1 = rootView.findViewById(R.id.button1);
        btn2 = rootView.findViewById(R.id.button2);
        btn3 = rootView.findViewById(R.id.button3);
        btn4 = rootView.findViewById(R.id.button4);
        btn5 = rootView.findViewById(R.id.button5);
        btn6 = rootView.findViewById(R.id.button6);
        btn7 = rootView.findViewById(R.id.button7);
        btn8 = rootView.findViewById(R.id.button8);
        btn9 = rootView.findViewById(R.id.button9);
        btnSign = rootView.findViewById(R.id.buttonSign);
        btnDot = rootView.findViewById(R.id.buttonDot);
        btnDot.setText(mDisplayDot);


        btn0.setOnClickListener(new DigitListener("0"));
        btn1.setOnClickListener(new DigitListener("1"));
        btn2.setOnClickListener(new DigitListener("2"));
        btn3.setOnClickListener(new DigitListener("3"));
        btn4.setOnClickListener(new DigitListener("4"));
        btn5.setOnClickListener(new DigitListener("5"));
        btn6.setOnClickListener(new DigitListener("6"));
        btn7.setOnClickListener(new DigitListener("7"));
        btn8.setOnClickListener(new DigitListener("8"));
        btn9.setOnClickListener(new DigitListener("9"));
        btnSign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doChangeSign();
            }
        });
        btnDot.setOnClickListener(new DigitListener(mDot));
        btnBackspace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBackspace();
            }
        });
        // A long press resets the stored value to "0" without redrawing the text field; returning
        // false leaves the long press unconsumed.
        btnBackspace.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                vibrate();
                mNumber = "0";
                return false;
            }
        });
        Button btn = rootView.findViewById(R.id.btnCancel);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn = rootView.findViewById(R.id.btnFertig);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes first, then the listener gets mNumber exactly as typed, which
                // can end with the separator, e.g. "12.".
                dismiss();
                if (null != onNumberSetListener) {
                    onNumberSetListener.onNumberSet(mNumber);
                }
            }
        });

        updateDisplayNumber();
        // INVISIBLE hides a key but keeps its space in the layout. The sign key goes when
        // negatives are not allowed, and the dot key goes when no fraction digits are allowed.
        if (!mNegativErlaubt) {
            // Hat gar keinen Sinn, dann können wir ihn auch ausblenden
            btnSign.setVisibility(View.INVISIBLE);
        }
        if (mNachkomma <= 0) {
            btnDot.setVisibility(View.INVISIBLE);
        }
        return rootView;

    }

    /**
     * Builds a candidate string and adopts it only if isValid accepts its digit counts; a rejected
     * key leaves mNumber unchanged but still vibrates and redraws.
     */
    private void addDigit(String digit) {
        vibrate();

        if (digit.equals(mDisplayDot)) {
            // bei Ganzzahlen dürfen wir das Komma gar nicht akzeptieren
            if (mNachkomma == 0)
                return;
            if (mNumber.indexOf(mDot) >= 0) {
                // wenn's schon ein Komma gibt, dann können wir bei einem Komma halt nix mehr tun
                return;
            }
        }
        // Bisherige Zahl
        String sNewNumberWithDigits = mNumber;
        // Example with mVorkomma 3 and mNachkomma 2: from "0", "7" gives "7". "12.3" plus "4"
        // gives "12.34", which is accepted, but another "5" gives "12.345", which isValid rejects.
        if (!sNewNumberWithDigits.equals("0") || digit.equals(mDisplayDot)) {
            // Wenn's schon ne Zahl gab, die nicht 0 war, können wir sie oder ein . anhängen.
            // Oder aber - wenn die Zahl ne 0 war -, auch erstmal ein . ranhängen.
            sNewNumberWithDigits += (digit.equals(mDisplayDot)) ? mDot : digit;
        } else {
            // Wir hatten ne 0 und haben ne neue Ziffer drangehangen
            sNewNumberWithDigits = digit;
        }
        if (isValid(sNewNumberWithDigits)) {
            mNumber = sNewNumberWithDigits;
        }
        updateDisplayNumber();
    }

    /**
     * "0" gets no sign, so the key does nothing on zero, and the mNegativErlaubt check holds here
     * as well as by the key being hidden.
     */
    private void doChangeSign() {
        vibrate();
        if (mNumber.equals("0")) {
            // Wir gehen mal davon aus, dass es keine "negative 0" gibt ;-)
            return;
        }
        if (!mNegativErlaubt) {
            return;
        }
        if (mNumber.startsWith("-")) {
            mNumber = mNumber.replace("-", "");
        } else {
            mNumber = "-" + mNumber;
        }
        updateDisplayNumber();

    }

    /**
     * Drops the last character. When that leaves "" (from "7") or a lone "-" (from "-7"), the
     * value falls back to "0", while "12." becomes "12".
     */
    private void doBackspace() {
        vibrate();
        if (mNumber.length() > 0) {
            int len = mNumber.length();
            mNumber = mNumber.substring(0, len - 1);
        }
        if (mNumber.length() == 0) {
            mNumber = "0";
        }
        if ("-".equals(mNumber)) {
            mNumber = "0";
        }
        updateDisplayNumber();
    }

    public String getNumber() {
        return mNumber;
    }

    public ConfirmWithCodeDialogEx setOnNumberSetListener(OnNumberSetListener onNumberSetListener) {
        this.onNumberSetListener = onNumberSetListener;
        return this;
    }

    /**
     * Checks only lengths and ignores a leading minus: the integer part may have at most mVorkomma
     * characters and the part after the separator at most mNachkomma. With mVorkomma 2, "-45"
     * passes as "45" while "123" fails; "0." counts one integer character and no fraction
     * characters.
     */
    private boolean isValid(String number) {
        String test = number;
        if (test.startsWith("-")) {
            test = test.substring(1);
        }
        int komma = test.indexOf(mDot);
        if (komma >= 0) {
            String vorkomma = test.substring(0, komma);
            String nachkomma = test.substring(komma + 1);
            if (vorkomma.length() > mVorkomma) {
                return false;
            }
            if (nachkomma.length() > mNachkomma) {
                return false;
            }
            return true;
        }
        if (test.length() > mVorkomma) {
            return false;
        }
        return true;

    }

    /**
     * Parses both sides of "." as long. Text that is not digits, or an empty integer part as in
     * ".5", makes Long.valueOf throw NumberFormatException. The fraction's digits and the sign are
     * kept as well, since the longs lose leading zeros as in "0.05" and the sign of "-0.5".
     */
    class DecimalNumber {
        long vorkomma = 0;
        long nachkomma = 0;
        String nachkommaStellen = "";
        boolean negativ = false;

        /**
         * For "-2.5", vorkomma is -2 and carries the sign itself, so negativ only matters when the
         * integer part is 0.
         */
        public DecimalNumber(String sNumber) {
            if (TextUtils.isEmpty(sNumber)) {
                sNumber = "0";
            }
            negativ = sNumber.startsWith("-");
            int komma = sNumber.indexOf(".");
            if (komma >= 0) {
                vorkomma = Long.valueOf(sNumber.substring(0, komma));
                nachkommaStellen = sNumber.substring(komma + 1);
                // The "0" prefix makes an empty fraction, as in "5.", parse as 0 instead of
                // throwing.
                nachkomma = Long.valueOf("0" + nachkommaStellen);
            } else {
                vorkomma = Long.valueOf(sNumber);
                nachkomma = 0;
            }
        }

        public boolean isZero() {
            return vorkomma == 0 && nachkomma == 0;
        }

        /**
         * This is true when every fraction digit is zero, as for "4.00" or "4".
         */
        public boolean isGanzzahl() {
            return nachkomma == 0;
        }

        @Override
        public String toString() {
            // Example: "-0.50" gives vorkomma 0, negativ true and nachkommaStellen "50", so str
            // becomes "-0.50" and the trailing zero is cut, leaving "-0.5". The stripping runs
            // only when nachkomma is above 0, so a non-zero fraction digit stops it before the dot
            // and integers like "10" keep their zeros.
            String str = "" + vorkomma;
            if (nachkomma > 0) {
                str = (negativ && vorkomma == 0 ? "-" : "") + str + "." + nachkommaStellen;
                while (str.endsWith("0")) {
                    str = str.substring(0, str.length() - 1);
                }
            }
            return str;
        }

    }

    /**
     * A 5 ms pulse gives feedback for each key press and is skipped when no vibrator service was
     * returned.
     */
    private void vibrate() {
        if (mVibrator != null) {
            mVibrator.vibrate(5L);
        }
    }

    /**
     * Valid only after onCreateView has set txtNumber.
     */
    private void updateDisplayNumber() {
        txtNumber.setText(mNumber);
    }

    public interface OnNumberSetListener {
        void onNumberSet(String number);
    }

    class DigitListener implements View.OnClickListener {

        String myDigit;

        public DigitListener(String digit) {
            this.myDigit = digit;
        }

        @Override
        public void onClick(View v) {
            addDigit(myDigit);
        }
    }

    OnCodeEnteredListener mOnCodeEneteredListener;

    public void setOnCodeEneteredListener(OnCodeEnteredListener onCodeEneteredListener) {
        mOnCodeEneteredListener = onCodeEneteredListener;
    }



    public interface OnCodeEnteredListener {
        public void onCodeEntered(String pin);
    }
}
