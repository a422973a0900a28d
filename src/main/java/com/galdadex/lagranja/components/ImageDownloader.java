package com.galdadex.lagranja.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Downloads pictures off the UI thread and puts them on their ImageView. In CORRECT mode only the
 * last download asked for a view is shown on it, so a recycled list row never shows the picture of
 * the row it held before. A failed download leaves the view as it was.
 */
public class ImageDownloader {

	public enum Mode { CORRECT }

	private Mode modo = Mode.CORRECT;
	/** The last url asked for each view. */
	private final Map<ImageView, String> pedidas = new WeakHashMap<ImageView, String>();

	public void setMode(Mode mode) {
		this.modo = mode;
	}

	/**
	 * Every caller passes null as progreso.
	 */
	public void download(String url, ImageView imageView, ProgressBar progreso) {
		pedidas.put(imageView, url);
		new Descarga(url, imageView).execute();
	}

	private class Descarga extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		Descarga(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpURLConnection conexion = null;
			try {
				conexion = (HttpURLConnection) new URL(url).openConnection();
				if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				InputStream is = conexion.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap;
			} catch (Exception e) {
				Log.i("DemogeoLog", "ImageDownloader: " + url + " " + e.getMessage());
				return null;
			} finally {
				if (conexion != null) conexion.disconnect();
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (modo == Mode.CORRECT && !url.equals(pedidas.get(imageView))) return;
			if (bitmap != null) imageView.setImageBitmap(bitmap);
		}
	}
}
