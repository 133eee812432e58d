package com.velnorel.android.widget.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velnorel.android.widget.zxing.core.QRCodeView;

/**
 * Stand-in for the scanning library's ZXing view: decodes the luminance of a preview frame with the
 * ZXing reader.
 */
public class ZXingView extends QRCodeView {

	private final MultiFormatReader reader = new MultiFormatReader();

	public ZXingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public String processData(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
