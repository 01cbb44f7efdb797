/*
 * PIN pad dialog that collects digits up to the length of a given code and reports the result
 * through OnCodeEnteredListener. Digit buttons append through addDigit, backspace removes one
 * digit and a long press clears them all. Every change goes through updateText, which redraws the
 * masked code and decides the outcome. In CONFIRMATION mode only an exact match is reported, while
 * a complete wrong entry flashes red, vibrates and resets. In QUERY_NEW mode any entry of full
 * length is reported as the new code. Title, valid code and listener should be set before the
 * dialog is shown.
 */
package de.torletec.zepclock.view.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.torletec.zepbase.Device;
import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.view.util.UIHelper;

public class ConfirmCodeDialog extends DialogFragment {
    protected TextView txtCode;

    protected ImageButton btnBackspace;
    protected ImageButton btnCancel;

    protected String mTitle;
    /**
     * The expected code; its length also sets how many digits can be entered, e.g. "1234" allows
     * four.
     */
    protected String mValidCode = "";
    protected String mEnteredCode = "";

    /**
     * Static, so every instance of this dialog shares one listener, and the last one set is used
     * by all of them.
     */
    protected static OnCodeEnteredListener mOnCodeEnteredListener;

    /**
     * Read on every redraw in updateText, so a change through setMode affects the next digit
     * entered.
     */
    protected Mode mMode = Mode.CONFIRMATION;

    protected Button btn0;
    protected Button btn1;
    protected Button btn2;
    protected Button btn3;
    protected Button btn4;
    protected Button btn5;
    protected Button btn6;
    protected Button btn7;
    protected Button btn8;
    protected Button btn9;


    public void setTitle(String strTitle) {
        mTitle = strTitle;
    }
    public void setMode (Mode mode){
        mMode = mode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (TextUtils.isEmpty(mTitle)) {
            builder.setTitle(R.string.strDialogTitleConfirmCode);
        } else {
            builder.setTitle(mTitle);
        }

        // Only the expected and entered codes come back, under the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mValidCode = savedInstanceState.getString("code");
            mEnteredCode = savedInstanceState.getString("entered");
        }

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is called.
        View view = inflater.inflate(R.layout.dialog_confirm_code, null);
        init(view);

        builder.setView(view);

        return builder.create();
    }

    /**
     * Den erwarteten Code für die Überprüfung setzen
     */
    public void setValidCode(String validCode) {
        this.mValidCode = validCode;
    }

    /**
     *  Benötigten Listener setzen
      */
    public void setOnCodeEnteredListener(OnCodeEnteredListener listener) {
        mOnCodeEnteredListener = listener;
    }

    /**
     * Lange Vibration bei falschem Code
     */
    private void vibrateLong() {
        Device.vibrate(getActivity(), 300);
    }

    private void init(View view) {

        txtCode = view.findViewById(R.id.txtCode);

        btnBackspace = view.findViewById(R.id.btnBackspace);
        btnCancel = view.findViewById(R.id.btnCancel);

        btn0 = view.findViewById(R.id.button0);
        btn1 = view.findViewById(R.id.button1);
        btn2 = view.findViewById(R.id.button2);
        btn3 = view.findViewById(R.id.button3);
        btn4 = view.findViewById(R.id.button4);
        btn5 = view.findViewById(R.id.button5);
        btn6 = view.findViewById(R.id.button6);
        btn7 = view.findViewById(R.id.button7);
        btn8 = view.findViewById(R.id.button8);
        btn9 = view.findViewById(R.id.button9);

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

        // The theme color tints all ten digit buttons and the backspace icon alike.
        int colorZep = ZepSettings.getThemeColor();

        btn0.setTextColor(colorZep);
        btn1.setTextColor(colorZep);
        btn2.setTextColor(colorZep);
        btn3.setTextColor(colorZep);
        btn4.setTextColor(colorZep);
        btn5.setTextColor(colorZep);
        btn6.setTextColor(colorZep);
        btn7.setTextColor(colorZep);
        btn8.setTextColor(colorZep);
        btn9.setTextColor(colorZep);

        btnBackspace.setColorFilter(colorZep);
        btnBackspace.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackspace();
            }
        });

        // Returning true consumes the long press, so the short-click backspace does not also fire.
        btnBackspace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mEnteredCode = "";
                updateText();
                return true;
            }
        });


        btnCancel.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reports a false result with a null code before the dialog closes.
                if (mOnCodeEnteredListener != null) {
                    mOnCodeEnteredListener.onCodeEntered(false, null);
                }
                dismiss();
            }
        });

        txtCode.setTextColor(UIHelper.resolveColorAttr(getContext(), android.R.attr.textColorSecondary));


        updateText();
    }

    class DigitListener implements View.OnClickListener {
        String myDigit;

        public DigitListener(String dig) {
            myDigit = dig;
        }

        @Override
        public void onClick(View v) {
            addDigit(myDigit);
        }
    };

    /**
     * Digits beyond the code's length are ignored, so with code "1234" a fifth press leaves "1234"
     * unchanged.
     */
    private void addDigit(String digit) {

        // Noch nicht am Ende angelangt!
        if (mEnteredCode.length() < mValidCode.length()) {
            mEnteredCode += digit;
            updateText();
        }
    }

    /**
     * On an empty entry nothing is removed, but the mask is still redrawn.
     */
    private void doBackspace() {
        int iLen = mEnteredCode.length();

        if (iLen > 1) {
            mEnteredCode = mEnteredCode.substring(0, iLen - 1);
        } else if (iLen == 1) {
            mEnteredCode = "";
        }
        updateText();
    }

    private void updateText() {

        int iLen = mValidCode.length();

        int iEntered = mEnteredCode.length();
        // Builds one * per entered digit followed by one - per missing digit: code "1234" with
        // "12" entered shows "**--".
        StringBuffer mask = new StringBuffer("");
        int i = 0;
        for (; i < iEntered; i++) {
            mask.append("*");
        }

        for (; i < iLen; i++) {
            mask.append('-');
        }
        txtCode.setText(mask);

        // The neutral color is reset on every redraw, so a red or highlight color from an earlier
        // state does not stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = UIHelper.textColorSecondary(getContext());
            txtCode.setTextColor(color);
        } else {
            txtCode.setTextColor(getResources().getColor(R.color.gray));
        }

        if (mMode == Mode.CONFIRMATION) {

            // With an empty expected code this match already holds on the first redraw from init,
            // so the dialog reports success after the delay.
            if (mValidCode.equals(mEnteredCode)) {

                int colorZep = ZepSettings.get().getZepColor();
                txtCode.setTextColor(colorZep);

                // The 300 ms delay keeps the highlighted code visible briefly before the listener
                // is called. dismissAllowingStateLoss then closes the dialog without failing if
                // state was already saved.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Cancelled in the meantime: the listener already heard false.
                        if (!isAdded()) {
                            return;
                        }
                        if (mOnCodeEnteredListener != null) {
                            mOnCodeEnteredListener.onCodeEntered(true, mEnteredCode);
                        }
                        dismissAllowingStateLoss();
                    }
                }, 300);
            } else {
                int iValid = (mValidCode == null) ? -1 : mValidCode.length();
                if (iValid > 0) {
                    // LÄNGE ist erreicht
                    if (iValid == mEnteredCode.length()) {

                        // A complete but wrong entry turns red and vibrates for 300 ms; after 500
                        // ms the entry is cleared and redrawn empty.
                        txtCode.setTextColor(getResources().getColor(R.color.red));

                        vibrateLong();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Cancelled in the meantime: there is nothing left to redraw.
                                if (!isAdded()) {
                                    return;
                                }
                                txtCode.setTextColor(UIHelper.textColorSecondary(getContext()));
                                // Clearing goes through updateText again, which restores the dash
                                // mask, e.g. "----" for a four-digit code.
                                mEnteredCode = "";
                                updateText();
                            }
                        }, 500);
                    }
                }
            }
        }

        if (mMode == Mode.QUERY_NEW) {
            // In this mode the content of mValidCode is never compared, only its length, so any
            // digits of full length are accepted.
            int iValid = (mValidCode == null) ? -1 : mValidCode.length();
            if (iValid > 0) {
                // LÄNGE ist erreicht
                if (iValid == mEnteredCode.length()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            // Reports the freshly entered code as valid after the same 300 ms
                            // pause used for a confirmation.
                            if (mOnCodeEnteredListener != null) {
                                mOnCodeEnteredListener.onCodeEntered(true, mEnteredCode);
                            }
                            dismissAllowingStateLoss();
                        }
                    }, 300);

                }
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle out) {
        // Stores both codes so that a rotation keeps the expected code and the digits typed so
        // far.
        out.putString("code", mValidCode);
        out.putString("entered", mEnteredCode);
        super.onSaveInstanceState(out);
    }

    public interface OnCodeEnteredListener {
        /**
         * bValid is false with a null code on cancel and true with the entered digits on success;
         * a wrong code is never reported.
         */
        void onCodeEntered(boolean bValid, String strCode);
    }
    /**
     * CONFIRMATION checks the entry against a known code; QUERY_NEW asks for a new code of the
     * given length.
     */
    public enum Mode {CONFIRMATION, QUERY_NEW}
}
