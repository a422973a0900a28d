package com.galdadex.lagranja.components;

import android.widget.ImageView;

// SKELETON: no behaviour yet
public class ImageDownloader {

	public enum Mode { CORRECT }

	public void setMode(Mode mode) {
	}

	public void download(String url, ImageView imageView, Object o) {
	}
}
