/*
 * Connection form where the user enters a name and a code, or asks the hosting activity to scan a
 * QR code. Button clicks are passed up through OnQRCodeScannedListener and OnConnectListener, both
 * of which the activity must implement, as onAttach checks. The scan option and the hint text for
 * step six depend on whether the device has a back camera. updateZepNameAndCode lets the activity
 * fill the fields later, for instance after a scan, and skips fields whose view is not built yet.
 */
package de.torletec.zepclock.view.connect;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.torletec.zepbase.Device;
import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepSettings;

public class ConnectFragment extends Fragment {

    ImageButton mScanQRButton;
    EditText mEdtZepName;
    EditText mEdtCode;
    Button mBtnConnect;

    private OnQRCodeScannedListener mOnQRCodeScannedListener;
    private OnConnectListener mOnConnectListener;

    public ConnectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_connect, container, false);

        // QR-Code nur anzeigen wenn Rückkamera vorhanden ist
        View qrCodeView = view.findViewById(R.id.scanQRCode);
        // GONE rather than INVISIBLE, so the hidden section takes no space in the layout.
        qrCodeView.setVisibility(Device.hasBackCamera(getActivity()) ? View.VISIBLE : View.GONE);

        mScanQRButton = view.findViewById(R.id.btnScanQR);
        mScanQRButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnQRCodeScannedListener != null) {
                    mOnQRCodeScannedListener.doScanQR();
                }
            }
        });

        mEdtZepName = view.findViewById(R.id.edtZepName);
        mEdtCode = view.findViewById(R.id.edtPinCode);

        // The name field starts with the stored name; the code field starts empty unless
        // updateZepNameAndCode fills it.
        mEdtZepName.setText(ZepSettings.get().getZepName());

        mBtnConnect = view.findViewById(R.id.btnConnect);
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnConnectListener != null) {

                    // Both inputs are trimmed, so surrounding spaces from typing or pasting never
                    // reach doConnect; empty strings are passed on unchecked.
                    String strZepName = mEdtZepName.getText().toString().trim();
                    String strCode = mEdtCode.getText().toString().trim();

                    mOnConnectListener.doConnect(strZepName, strCode);
                }
            }
        });

        TextView txtStep6 = view.findViewById(R.id.idLine6);
        // The step-six hint uses the same camera check as the scan section, so the text matches
        // what is visible.
        if (Device.hasBackCamera(getActivity())) {
            txtStep6.setText(R.string.strConnectStep6);
        } else {
            txtStep6.setText(R.string.strConnectStep6NoCamera);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            mOnQRCodeScannedListener = (OnQRCodeScannedListener) activity;
            // On a first attach the fields are still null, so this call changes nothing; it only
            // fills fields left from an earlier view.
            updateZepNameAndCode(ZepSettings.get().getZepName(), ZepSettings.get().getVerbindungsCode());
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnQRCodeScannedListener");
        }

        // Each listener cast is checked separately, so the error message names the exact interface
        // the activity lacks.
        try {
            mOnConnectListener = (OnConnectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnConnectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnQRCodeScannedListener = null;
    }

    /**
     * Zwei Callbacks, die über Button angesprungen werden
     */
    public interface OnQRCodeScannedListener {
        // QR-Code muss gescannt werden
        void doScanQR();
    }

    public interface OnConnectListener {
        // Neue Verbindung anlegen
        void doConnect(String strZepName, String strCode);

        // Verbindung trennen
        void doDisconnect();
    }

    /**
     * The null checks let the activity call this before onCreateView without failing; the values
     * are then simply not shown.
     */
    public void updateZepNameAndCode(String strZepName, String strCode) {
        if (mEdtZepName != null) {
            mEdtZepName.setText(strZepName);
        }
        if (mEdtCode != null) {
            mEdtCode.setText(strCode);
        }
    }
}
