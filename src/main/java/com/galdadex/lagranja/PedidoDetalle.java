package com.galdadex.lagranja;

import com.actionbarsherlock.app.SherlockActivity;

// SKELETON: no behaviour yet
public class PedidoDetalle extends SherlockActivity {
}
