/*
 * Plain public fields, set and read directly; isSelected starts false.
 */
package com.sydara.jtls.util;

/**
 * A picture on the device: its MediaStore id, thumbnail and file, and whether it is chosen.
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
