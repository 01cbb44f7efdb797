// Stand-in for the zbar scan result (see ZBarScannerView): the decoded text and its format.
package me.dm7.barcodescanner.zbar;

public class Result {
    private final String mContents;
    private final BarcodeFormat mBarcodeFormat;

    public Result(String contents, BarcodeFormat barcodeFormat) {
        mContents = contents;
        mBarcodeFormat = barcodeFormat;
    }

    public String getContents() {
        return mContents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }
}
