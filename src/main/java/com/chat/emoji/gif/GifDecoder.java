package com.chat.emoji.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animated GIF emoticon as a Drawable of the given size: the GIF read from the stream is drawn at the
 * frame its time has come to, and the listener is told each time a new frame is due, so the view that shows
 * it can redraw. A GIF that can't be read draws nothing.
 */
public class GifDecoder extends Drawable implements Runnable {

	/** Told when the next frame is due. */
	public interface GifUpdateListener {
		void onUpdate();
	}

	private static final int FRAME_DELAY = 100;
	private final Movie movie;
	private final int width;
	private final int height;
	private final GifUpdateListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long start;
	private boolean running;

	public GifDecoder(InputStream is, int width, int height, GifUpdateListener listener) {
		this.movie = decode(is);
		this.width = width;
		this.height = height;
		this.listener = listener;
		setBounds(0, 0, width, height);
	}

	private static Movie decode(InputStream is) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			byte[] data = out.toByteArray();
			return Movie.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			return null;
		}
	}

	/** Starts telling the listener about frames; the animation runs until stop. */
	public void start() {
		if (!running && movie != null && movie.duration() > 0) {
			running = true;
			start = SystemClock.uptimeMillis();
			handler.postDelayed(this, FRAME_DELAY);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		if (running) {
			if (listener != null) {
				listener.onUpdate();
			}
			handler.postDelayed(this, FRAME_DELAY);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			return;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
		canvas.save();
		canvas.translate(getBounds().left, getBounds().top);
		canvas.scale(width / (float) movie.width(), height / (float) movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
