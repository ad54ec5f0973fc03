/*
 * Mutable width and height pair. The no-argument constructor starts at 0 by 0.
 */
package com.dratetia.libraries.clforum.util;

public class ImageSize {
 
	public int width;
 
	public int height;
 
	public ImageSize(int width,int height){
		this.width=width;
		this.height = height;
	}
	public ImageSize() {
	}
}
