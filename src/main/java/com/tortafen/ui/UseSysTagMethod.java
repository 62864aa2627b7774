/*
 * Sets NV21 as the preview format on the camera parameters it is given.
 */
package com.tortafen.ui;

import android.graphics.ImageFormat;
import android.hardware.Camera;

public class UseSysTagMethod{
	
	
	   public void setcameraParameters(Camera.Parameters parameters)
	   {
		   parameters.setPreviewFormat(ImageFormat.NV21);
	   }

}
