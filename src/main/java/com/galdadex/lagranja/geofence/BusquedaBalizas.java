/*
 * Runs at most one Bluetooth search per mode at a time, guarded by InfoApp.hiloBusquedaBLE and
 * hiloBusquedaNOBLE, which this class sets and clears. Every device either search reports goes to
 * encontrada, which keeps only names matching the beacon pattern that the database knows for the
 * current mode. Each accepted report increments the beacon's count, and only the first one also
 * stores the device address and fires the beacon action.
 */
package com.galdadex.lagranja.geofence;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.galdadex.lagranja.InfoApp;
import com.galdadex.lagranja.Utilidades;

/**
 * Search for the beacons of a zone: classic discovery with InfoApp.soyBLE 0, LE scan with 1.
 * Beacons are named "idEstablecimiento-B-idBaliza"; the first time a known one is found (finds are
 * counted in busquedaBalizas) it goes to Utilidades.accionBaliza.
 */
public class BusquedaBalizas {

	/**
	 * Registered only for found devices and discovery finished, so any other action here is the
	 * end of discovery: it clears the classic flag and unregisters itself, which lets the next
	 * inicia start again.
	 */
	private static final BroadcastReceiver receptor = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contexto, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				encontrada((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else {
				InfoApp.hiloBusquedaNOBLE = false;
				contexto.unregisterReceiver(this);
			}
		}
	};

	/**
	 * A scan can report the same device repeatedly; each report is counted by encontrada, but only
	 * the first triggers the action.
	 */
	private static final BluetoothAdapter.LeScanCallback escaneo = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice baliza, int rssi, byte[] anuncio) {
			encontrada(baliza);
		}
	};

	public static void inicia(Context contexto) {
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		if (adaptador == null) return;
		// The flag takes startLeScan's result, so a scan that fails to start leaves it false and a
		// later call retries.
		if (InfoApp.soyBLE == InfoApp.BLE) {
			if (!InfoApp.hiloBusquedaBLE) InfoApp.hiloBusquedaBLE = adaptador.startLeScan(escaneo);
		} else if (!InfoApp.hiloBusquedaNOBLE && adaptador.startDiscovery()) {
			InfoApp.hiloBusquedaNOBLE = true;
			IntentFilter filtro = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filtro.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			contexto.getApplicationContext().registerReceiver(receptor, filtro);
		}
	}

	/**
	 * Stops the LE scan; classic discovery is cancelled and its end removes the receiver.
	 */
	public static void para() {
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		if (adaptador == null) return;
		if (InfoApp.hiloBusquedaBLE) adaptador.stopLeScan(escaneo);
		if (InfoApp.hiloBusquedaNOBLE) adaptador.cancelDiscovery();
		// Only the LE flag is cleared here; the classic flag stays set until the receiver sees
		// discovery finished.
		InfoApp.hiloBusquedaBLE = false;
	}

	private static void encontrada(BluetoothDevice baliza) {
		String nombre = baliza.getName();
		// Names must look like digits, "-B-", digits: "12-B-3" passes, while "12-B-" or a null
		// name is ignored.
		if (nombre == null || !nombre.matches("\\d+-B-\\d+")) return;
		Cursor c = InfoApp.miBDA.getEstablecimientoBaliza(nombre, InfoApp.soyBLE);
		// The cursor is used only to check that the beacon is known for this mode, so it is closed
		// right away.
		if (c == null) return;
		c.close();
		// The count is read before it is incremented: on the first find it is 0, so the address is
		// saved, the count becomes 1 and accionBaliza runs; later finds only add 1.
		boolean nueva = InfoApp.miBDA.getContadorBaliza(nombre) == 0;
		if (nueva) InfoApp.miBDA.setBusquedaBalizas(nombre, baliza.getAddress(), "", InfoApp.soyBLE);
		InfoApp.miBDA.incBusquedaBalizas(nombre);
		if (nueva) Utilidades.accionBaliza(nombre);
	}
}
