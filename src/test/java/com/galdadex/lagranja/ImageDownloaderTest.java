/*
 * Serves the launcher PNG from a local HttpServer and checks that imageDownloader puts a decoded
 * bitmap into one ImageView, while a failed download leaves the other view's drawable as it was.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ImageDownloaderTest extends PruebaPantallas {

	@Test
	public void laFotoDescargadaLlegaALaVistaYUnFalloLaDejaComoEstaba() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		HttpServer fotos = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path returns the image; other paths, such as no_existe.png, get the server's
		// 404.
		fotos.createContext("/fotos/huevos.png", e -> {
			e.sendResponseHeaders(200, png.length);
			e.getResponseBody().write(png);
			e.close();
		});
		fotos.start();
		String raizFotos = "http://127.0.0.1:" + fotos.getAddress().getPort() + "/fotos/";
		try {
			ImageView buena = new ImageView(InfoApp.miContexto);
			ImageView mala = new ImageView(InfoApp.miContexto);
			mala.setImageResource(R.drawable.avatar_ofertas);
			Drawable antes = mala.getDrawable();
			InfoApp.imageDownloader.download(raizFotos + "huevos.png", buena, null);
			InfoApp.imageDownloader.download(raizFotos + "no_existe.png", mala, null);
			espera(() -> buena.getDrawable() != null);
			// The espera loop waits only for the good view; esperaTareas then lets the failed
			// download finish before mala is checked.
			esperaTareas();
			assertTrue(buena.getDrawable() instanceof BitmapDrawable);
			assertEquals(48, ((BitmapDrawable) buena.getDrawable()).getBitmap().getWidth());
			assertSame(antes, mala.getDrawable());
		} finally {
			// Stopped in finally, so the port is freed even when an assert fails.
			fotos.stop(0);
		}
	}
}
