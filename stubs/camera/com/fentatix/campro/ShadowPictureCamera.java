/*
 * Stand-in for the device camera in runs under Robolectric. Robolectric's own camera shadow hands
 * the JPEG callback an empty picture; this one hands it the JPEG bytes that the run puts in
 * ShadowPictureCamera.picture. Give it with @Config(shadows = ShadowPictureCamera.class).
 */
package com.fentatix.campro;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

	public static byte[] picture;

	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		// Unlike a real Camera, the callbacks run at once here and raw is ignored.
		if (shutter != null)
			shutter.onShutter();
		if (jpeg != null)
			jpeg.onPictureTaken(picture, camera);
	}
}
