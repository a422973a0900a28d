package com.galdadex.lagranja;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Side menu: the visible rows of configuracionMenu in their order, each with its name and the
 * drawable named by its icono. A row opens the class of this package named by its clase and
 * closes the menu.
 */
public class MenuLateral extends Fragment implements AdapterView.OnItemClickListener {

	private Cursor cursorMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lv = (ListView) inflater.inflate(R.layout.menulateral, container, false);
		cursorMenu = InfoApp.miBDA.getOpcionesMenu();
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.menulateral_linea, cursorMenu,
				new String[] {"nombre", "icono"}, new int[] {R.id.tvNombre, R.id.ivIcono}, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor c, int columna) {
				if (view.getId() != R.id.ivIcono) return false;
				// icono is a drawable's name, e.g. "ic_action_home"; an unknown name shows none.
				((ImageView) view).setImageResource(getResources().getIdentifier(c.getString(columna), "drawable", getActivity().getPackageName()));
				return true;
			}
		});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		return lv;
	}

	@Override
	public void onDestroyView() {
		if (cursorMenu != null) cursorMenu.close();
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!cursorMenu.moveToPosition(position)) return;
		try {
			Class<?> clase = Class.forName(getActivity().getPackageName() + "." + cursorMenu.getString(cursorMenu.getColumnIndex("clase")));
			Utilidades.lanzaOpcionMenu(getActivity(), clase, false, true);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		SlidingFragmentActivity actividad = (SlidingFragmentActivity) getActivity();
		if (actividad.getSlidingMenu().isMenuShowing()) actividad.toggle();
	}
}
