/*
 * Records microphone audio to an AMR-NB file in the app's temp folder and exposes the current peak
 * level. startRecord creates the single MediaRecorder only when none exists. getVolume reads from
 * that recorder, and stopRecord releases it and clears the field, so a later start builds a fresh
 * one.
 */
package com.velnorel.android.utils;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AmplitudeRecorder {

	private MediaRecorder recorder;

	public void stopRecord() {
	    if(recorder!=null){
	          recorder.setOnErrorListener(null);
	          recorder.setPreviewDisplay(null);
	          try {
	              recorder.stop();
	              recorder.reset();
	          } catch (IllegalStateException e) {
	              Log.w("Yixia", "stopRecord", e);
	          } catch (RuntimeException e) {
	              Log.w("Yixia", "stopRecord", e);
	          } catch (Exception e) {
	              Log.w("Yixia", "stopRecord", e);
	          } finally {
	              recorder.release();
	          }
	          recorder = null;
	    }
	}

	public double getVolume() {
	    if(recorder!=null){
	        // getMaxAmplitude reports the peak since the previous call, so each call measures a
	        // new interval. A peak of 5400 gives 2.0. With no recorder, before a start or after a
	        // stop, the result is 0.
	        return (recorder.getMaxAmplitude() / 2700.0);
	    }
		return 0;
	}

	public void startRecord(String amplitudeFileName) {
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED)) {
            if(recorder==null){
			    recorder = new MediaRecorder();
			    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			    
			    FileCacheUtils.ensureDirExists("temp", true);
			    recorder.setOutputFile(FileCacheUtils.getAppDir()+File.separator+"temp"+File.separator+amplitudeFileName);
			    try {
			    	recorder.prepare();
			    	recorder.start(); // Recording is now started
			    } catch (Exception e) {
			    	e.printStackTrace();
			    	// When prepare or start fails, the recorder is dropped, so getVolume returns 0
			    	// and the next startRecord tries again.
			    	recorder.release();
			    	recorder = null;
			    }
            }
		}
	}

}
