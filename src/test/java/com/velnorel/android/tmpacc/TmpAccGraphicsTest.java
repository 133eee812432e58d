package com.velnorel.android.tmpacc;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpAccGraphicsTest {
	@Test
	public void pixels() throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		c.drawRect(0, 0, 8, 8, p);
		File f = File.createTempFile("card", ".png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Bitmap d = BitmapFactory.decodeFile(f.getPath());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		d.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(baos.toByteArray()));
		System.out.println("TMPACC " + img.getWidth() + " " + Integer.toHexString(img.getRGB(3, 3)) + " " + Integer.toHexString(img.getRGB(20, 20)));
		assertTrue(img != null);
	}
}
