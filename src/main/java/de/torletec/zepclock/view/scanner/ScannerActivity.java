/*
 * Shows a full-screen ZBar camera scanner and returns the first accepted code to the caller. A
 * code is accepted only when it is a QR code whose text contains "de.torletec.zepclock". It is
 * handed back as the "qrdata" extra with RESULT_OK, and the activity finishes.
 */
package de.torletec.zepclock.view.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import de.torletec.zepbase.Device;
import de.torletec.zepclock.R;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScannerActivity extends Activity implements ZBarScannerView.ResultHandler {

    static final String TAG = "ScannerActivity";

    private ZBarScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts so every decoded frame has a receiver; the
        // camera is released again in onPause.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v(TAG, rawResult.getContents()); // Prints scan results
        Log.v(TAG, rawResult.getBarcodeFormat().getName()); // Prints the scan format (qrcode, pdf417 etc.)

        // Any other code, or a non-QR format, triggers a vibration and a toast. The preview is
        // then resumed so the user can try another scan without leaving the activity.
        if (!rawResult.getContents().contains("de.torletec.zepclock") ||
          (!BarcodeFormat.QRCODE.getName().equals(rawResult.getBarcodeFormat().getName()))) {
            Device.vibrate(this, 100);
            Toast.makeText(this, getString(R.string.errNoZepQrCode), Toast.LENGTH_SHORT).show();
            mScannerView.resumeCameraPreview(this);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("qrdata", rawResult.getContents());
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
