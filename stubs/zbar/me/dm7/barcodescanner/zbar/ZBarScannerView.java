// Stand-in for the zbar barcode scanner view (me.dm7.barcodescanner:zbar is not served): only what
// view.scanner.ScannerActivity calls. There is no camera here, so it never produces a Result by itself;
// handing a Result to the ResultHandler is the device's part.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.view.View;

public class ZBarScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /** No camera here: nothing to open. */
    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }
}
