/*
 * Drives the order flow across Productos, Pedidos, PedidoDetalle and MisDatos against ServidorWS.
 * preparaPedidos clears the static InfoApp order state and gives the server hours covering every
 * day and hour, no holidays and a visible orders menu. It then registers the device profile and
 * syncs the menu, so each test starts with an open shop. The tests pick products, edit quantities,
 * send an order and read it back. They also check three refusals and fill the user's data through
 * the province and town pickers, whose results are fed back by hand.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.galdadex.lagranja.db.DatosProductoDB;
import com.galdadex.lagranja.db.GestionWS;
import com.galdadex.lagranja.db.HilosWS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import servidor.ServidorWS;

public class PedidosTest extends PruebaBase {

	/**
	 * The server opens both shops all day every day, with no holidays, and shows the orders menu;
	 * the device registers as Splash does and the menu is synced.
	 */
	@Before
	public void preparaPedidos() throws Exception {
		// These statics keep their values between tests in one JVM, so they are cleared before
		// each one.
		InfoApp.pedido = null;
		InfoApp.filtroProductos = null;
		InfoApp.vengoPushPedido = false;
		InfoApp.dePedidoADatos = InfoApp.cambioDeDireccion = false;
		JSONArray horarios = new JSONArray();
		for (int dia = 1; dia <= 7; dia++) {
			for (int est = 1; est <= 2; est++) {
				// 14 rows, one per day and shop. _id is day*10+shop, so day 3, shop 2 gives 32,
				// and with at most two shops the ids never clash.
				horarios.put(new JSONObject().put("_id", dia * 10 + est).put("publicar", 1).put("idEstablecimiento", est)
						.put("idDiaSemana", dia).put("horaInicio", "00:00:00").put("horaFin", "23:59:59").put("fecha", ServidorWS.ahora()));
			}
		}
		// An empty festivos array means no closed days.
		ServidorWS.datos.put("horarios", horarios).put("festivos", new JSONArray());
		ServidorWS.cambia(ServidorWS.fila("menu", "opcionMenu", "menuPedidos"), "visible", 1);
		// Registers this device's profile as Splash does and keeps the first perfilCiego row.
		JSONObject perfil = GestionWS.setPerfilCiego(Utilidades.getIdDispositivo()).getdatosRespuesta().getJSONArray("perfilCiego").getJSONObject(0);
		InfoApp.miBDA.setPerfilCiego(perfil);
		Utilidades.setUsuarioConf(perfil.getInt("id"));
		Utilidades.inicializaEntorno(InfoApp.miContexto);
		new HilosWS.getMenuConfiguracion(InfoApp.miContexto).execute();
		esperaTareas();
	}

	/** The user of the orders, with an address in Yecla (30510, served by shop 1). */
	private void usuarioConDireccion() {
		// Profile 7 has postal code 30510 and town 30043; inicializaPerfil then reloads
		// InfoApp.myProfile from it.
		InfoApp.miBDA.setPerfilUsuario(7, "Ana", "968000000", "", "2024-01-10 09:00:00", "Calle Mayor 1", "30510", 30043);
		Utilidades.inicializaPerfil(InfoApp.myProfile.getIdPerfilCiego());
	}

	private Pedidos abrePedidos() throws Exception {
		Pedidos pedidos = Robolectric.buildActivity(Pedidos.class).setup().get();
		esperaTareas();
		return pedidos;
	}

	@Test
	public void unPedidoDeDosProductosLlegaAlServidorYSeVeEnRealizadosYEnSuDetalle() throws Exception {
		usuarioConDireccion();
		// Productos syncs the products and, as a Home, the shops with their hours and postal codes.
		Productos productos = Robolectric.buildActivity(Productos.class).setup().get();
		esperaTareas();
		ExpandableListView elv = (ExpandableListView) productos.findViewById(R.id.elvProducts);
		elv.expandGroup(0);
		// Measuring and laying out gives the list real child views, so getChildAt can reach the
		// rows; the 2000 height fits the open group.
		elv.measure(0, 0);
		elv.layout(0, 0, 480, 2000);
		// "Huevos y lácteos" by name: huevos (3.2), leche (1.1), queso (4.5); all three.
		for (int i = 1; i <= 3; i++) ((CheckBox) elv.getChildAt(i).findViewById(R.id.cBSubProducts)).performClick();
		// Pressing the order item is simulated with an ActionMenuItem carrying its id.
		productos.onOptionsItemSelected(new ActionMenuItem(productos, 0, R.id.menuGenerarPedido, 0, 0, ""));
		assertEquals(Pedidos.class.getName(), shadowOf(productos).getNextStartedActivity().getComponent().getClassName());

		Pedidos pedidos = abrePedidos();
		assertEquals("Pedidos preparados en el día\nRecogida en la tienda", ((TextView) pedidos.findViewById(R.id.tvTextoPedidos)).getText().toString());
		LinearLayout lineas = (LinearLayout) pedidos.findViewById(R.id.llLineas);
		// There is one line per ticked product.
		assertEquals(3, lineas.getChildCount());
		// One press of btMas on huevos raises its quantity from 1 to 2.
		lineas.getChildAt(0).findViewById(R.id.btMas).performClick();
		assertEquals("2", ((TextView) lineas.getChildAt(0).findViewById(R.id.tvCantidad)).getText().toString());
		// A scrolled products list binds huevos into a recycled unchecked row: its quantity stays.
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		// The view built for group 1 is passed back as convertView for huevos, as a scrolling list
		// would.
		a.getChildView(0, 0, false, a.getChildView(1, 0, false, null, elv), elv);
		assertEquals(2, InfoApp.filtroProductos.get(1).getCantidad());
		// Leche (the last line, by id) brought to 0 leaves the order and its total.
		lineas.getChildAt(2).findViewById(R.id.btMenos).performClick();
		assertEquals(2, lineas.getChildCount());
		TextView total = (TextView) pedidos.findViewById(R.id.tvTotal);
		// 6.4 for two huevos plus 4.5 for queso is 10.9, and with 3.0 shipping the shown total is
		// 13.9.
		assertEquals(pedidos.getString(R.string.totalPedido, 13.9, InfoCliente.moneda) + " " + pedidos.getString(R.string.gastosEnvio, 3.0, InfoCliente.moneda),
				total.getText().toString());
		pedidos.findViewById(R.id.btEnviar).performClick();
		esperaTareas();

		Map<String, String> recibido = ServidorWS.recibido.get("setPedido");
		// getPedidoEnviar sends every line, the one taken out with quantity 0.
		assertEquals("1;2.0;6.4$$2;1.0;4.5$$3;0.0;0.0", recibido.get("lineas"));
		// The sent total is 10.9, without the 3.0 shipping, which is sent separately.
		assertEquals(10.9, Double.parseDouble(recibido.get("totalPedido")), 0.001);
		assertEquals(3.0, Double.parseDouble(recibido.get("gastosEnvio")), 0.001);
		// Shop 1 serves the user's postal code 30510.
		assertEquals("1", recibido.get("idEstablecimiento"));
		// After sending, the temp order and the product filter are both cleared.
		assertEquals(null, InfoApp.miBDA.getPedidoTemp());
		assertEquals(null, InfoApp.filtroProductos);
		// The emptied current order charges no shipping.
		assertEquals(pedidos.getString(R.string.totalPedido, 0.0, InfoCliente.moneda), total.getText().toString());

		// The sent orders, synced from the server with its state.
		assertEquals(View.VISIBLE, pedidos.findViewById(R.id.flRealizados).getVisibility());
		ListView lista = (ListView) pedidos.findViewById(android.R.id.list);
		assertEquals(1, lista.getAdapter().getCount());
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Enviado", ((TextView) fila.findViewById(R.id.tvEstado)).getText().toString());
		// Clicking the row starts an intent whose idPedido is 1, the id of the only sent order.
		lista.performItemClick(fila, 0, lista.getAdapter().getItemId(0));
		Intent detalle = shadowOf(pedidos).getNextStartedActivity();
		assertEquals(1, detalle.getIntExtra("idPedido", 0));

		PedidoDetalle pd = Robolectric.buildActivity(PedidoDetalle.class, detalle).setup().get();
		assertEquals("Enviado", ((TextView) pd.findViewById(R.id.tvEstado)).getText().toString());
		// The detail lists two lines; the leche line, sent with quantity 0, is not among them.
		assertEquals(2, ((ViewGroup) pd.findViewById(R.id.llLineas)).getChildCount());
		assertEquals(pd.getString(R.string.totalPedido, 13.9, InfoCliente.moneda) + " " + pd.getString(R.string.gastosEnvio, 3.0, InfoCliente.moneda),
				((TextView) pd.findViewById(R.id.tvTotal)).getText().toString());
	}

	@Test
	public void pushSinProductosSinDireccionYBajoElMinimo() throws Exception {
		// An order push shows the sent orders first.
		InfoApp.vengoPushPedido = true;
		assertEquals(View.VISIBLE, abrePedidos().findViewById(R.id.flRealizados).getVisibility());
		InfoApp.vengoPushPedido = false;

		// No product chosen.
		Pedidos pedidos = abrePedidos();
		assertEquals(View.VISIBLE, pedidos.findViewById(R.id.svPedido).getVisibility());
		pedidos.findViewById(R.id.btEnviar).performClick();
		// With no lines, sending stops at an alert asking the user to check the products.
		assertEquals(pedidos.getString(R.string.comprobarProductos), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// One product, no address: to MisDatos.
		InfoApp.miBDA.setPedidoTemp();
		InfoApp.miBDA.setLineaPedidoTemp(1, new DatosProductoDB("Huevos", 1, 3.2, true), InfoApp.pedido.getIdPedido());
		pedidos = abrePedidos();
		pedidos.findViewById(R.id.btEnviar).performClick();
		// Without an address, sending opens MisDatos and sets dePedidoADatos, so the data screen
		// returns to the order.
		assertEquals(MisDatos.class.getName(), shadowOf(pedidos).getNextStartedActivity().getComponent().getClassName());
		assertTrue(InfoApp.dePedidoADatos);

		// With an address, 3.20 is below the shop's minimum of 10.
		usuarioConDireccion();
		pedidos = abrePedidos();
		// 3.2 for huevos plus 3.0 shipping shows as 6.2.
		assertEquals(pedidos.getString(R.string.totalPedido, 6.2, InfoCliente.moneda) + " " + pedidos.getString(R.string.gastosEnvio, 3.0, InfoCliente.moneda),
				((TextView) pedidos.findViewById(R.id.tvTotal)).getText().toString());
		pedidos.findViewById(R.id.btEnviar).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("10"));
		// Refused orders never reach setPedido.
		assertEquals(null, ServidorWS.recibido.get("setPedido"));
	}

	@Test
	public void misDatosGuardaEnElServidorYEnElPerfilConLaPoblacionDeLaProvinciaElegida() throws Exception {
		// The postal codes must be synced first, so the pickers have provinces and towns to list.
		new HilosWS.getEstablecimientoPostal(InfoApp.miContexto).execute();
		esperaTareas();
		InfoApp.dePedidoADatos = true;
		MisDatos misDatos = Robolectric.buildActivity(MisDatos.class).setup().get();
		misDatos.findViewById(R.id.btProvincia).performClick();
		Intent aProvincias = shadowOf(misDatos).getNextStartedActivity();
		ListaProvincias provincias = Robolectric.buildActivity(ListaProvincias.class, aProvincias).setup().get();
		esperaTareas();
		ListView lv = (ListView) provincias.findViewById(R.id.lvProvPobl);
		// Finds Murcia's row by its id, 30, rather than by position.
		int murcia = posicion(lv, 30);
		lv.performItemClick(null, murcia, 30);
		// The picker's result intent is handed to MisDatos through receiveResult, which delivers
		// it as an activity result.
		shadowOf(misDatos).receiveResult(aProvincias, Activity.RESULT_OK, shadowOf(provincias).getResultIntent());

		// The town list opens by itself with the towns of Murcia that a shop serves.
		Intent aPoblaciones = shadowOf(misDatos).getNextStartedActivity();
		assertEquals(30, InfoApp.provinciaSel);
		ListaPoblaciones poblaciones = Robolectric.buildActivity(ListaPoblaciones.class, aPoblaciones).setup().get();
		lv = (ListView) poblaciones.findViewById(R.id.lvProvPobl);
		// Murcia has two towns with a shop, Murcia and Yecla.
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, posicion(lv, 30043), 30043);
		shadowOf(misDatos).receiveResult(aPoblaciones, Activity.RESULT_OK, shadowOf(poblaciones).getResultIntent());
		assertEquals("Yecla", ((Button) misDatos.findViewById(R.id.btPoblacion)).getText().toString());

		((EditText) misDatos.findViewById(R.id.etNombre)).setText("Ana");
		((EditText) misDatos.findViewById(R.id.etTelefono)).setText("968000000");
		((EditText) misDatos.findViewById(R.id.etDireccion)).setText("Calle Mayor 1");
		misDatos.findViewById(R.id.btGuardar).performClick();
		esperaTareas();

		Map<String, String> recibido = ServidorWS.recibido.get("setPerfilUsuario");
		// The postal code 30510 comes from the town picked; no postal code was typed.
		assertEquals("30510", recibido.get("cp"));
		assertEquals("30043", recibido.get("idPoblacion"));
		// The server's profile row now holds the new user id, which must match the local one.
		int idUsuario = ServidorWS.fila("perfiles", "id", InfoApp.myProfile.getIdPerfilCiego()).getInt("idPerfilUsuario");
		assertTrue(idUsuario != 0);
		assertEquals(idUsuario, InfoApp.myProfile.getIdPerfil());
		assertEquals("Calle Mayor 1", InfoApp.myProfile.getDireccion());
		assertEquals("30510", InfoApp.myProfile.getCp());
		// Opened from an order, it goes back there.
		assertTrue(misDatos.isFinishing());
	}

	/**
	 * Scans the adapter ids in order and returns the first position with that id, or -1 if none
	 * matches.
	 */
	private static int posicion(ListView lv, long id) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItemId(i) == id) return i;
		}
		return -1;
	}
}
