package com.galdadex.lagranja.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

// SKELETON: no behaviour yet
public class GestionPosicion {

	public static boolean habilitaGPS(Activity actividad, DialogInterface.OnClickListener listener) {
		return false;
	}

	public static void consultaPosicion(Context contexto, int origen) {
	}
}
