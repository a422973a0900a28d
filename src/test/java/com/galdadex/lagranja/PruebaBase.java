package com.galdadex.lagranja;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: InfoApp's statics outlive each test inside Robolectric's sandbox.
 * DemoGeoApplication.onCreate has set most of them again for this test's application; the ones it
 * leaves or appends to are set here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	@Before
	public void reiniciaApp() {
		InfoApp.myProfile = null;
		InfoApp.raizweb = "http://127.0.0.1:1/webservices_" + Utilidades.versionFolder(InfoApp.APP_VERSION_NAME) + "/";
	}
}
