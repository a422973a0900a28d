package com.galdadex.lagranja;

public class InfoCliente {
	
		
		public static String rutaBDA = "lagranja";
		public static int idEmpresa = 276;
		
		/**
		 * The euro sign is written as a Unicode escape so the source stays ASCII.
		 */
		public static String moneda ="\u20ac";

		public static String linkCompartir = "http://goo.gl/fskWPK";  // Link Play Store
		
		public static String facebook="YOUR_FACEBOOK_PAGE_ID"; // Id pagina de facebook
		
		public static String web = ""; // Link de la web para compartir
		
		// Indica si el cliente tiene la opcion de enviar pedidos o no
		// true: Si que puede - false: No puede
		public static Boolean conPedidos = false; 
		
}
