/*
 * Thin wrapper passed to configureCamera. It returns null from getParameters when no camera is
 * held, and ignores any exception when applying parameters, including a missing camera.
 */
package cn.meldetro.mix;

import android.hardware.Camera;

public final class CameraParameterAccessor
{

	public CameraParameterAccessor(CameraActivity cameraactivity)
	{
		activity = cameraactivity;
	}

	private CameraActivity activity;

	public final Camera.Parameters getParameters()
	{
		return activity.camera != null ? activity.camera.getParameters() : null;
	}

	public final void setParameters(Camera.Parameters parameters)
	{
		try
		{
			activity.camera.setParameters(parameters);
		}
		catch (Exception e)
		{
		}
	}
}
