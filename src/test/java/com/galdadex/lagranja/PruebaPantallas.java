package com.galdadex.lagranja;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Helpers of the screen and push tests: SQL on the app's database and waiting for its AsyncTasks.
 */
public abstract class PruebaPantallas extends PruebaBase {

	static void sql(String sentencia, Object... valores) {
		InfoApp.miBDA.getWritableDatabase().execSQL(sentencia, valores);
	}

	/** Runs the main looper until cond holds (tasks run on real threads, their results come here). */
	static void espera(Callable<Boolean> cond) throws Exception {
		long fin = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			if (System.currentTimeMillis() > fin) fail("no llegó a cumplirse");
			Thread.sleep(20);
		}
	}
}
