/*
 * Holds one web-service outcome as GestionConexion fills it: exito true with datosRespuesta on
 * success, or exito false with an sms message on failure.
 */
package com.galdadex.lagranja.db;

import org.json.JSONObject;

public class RespuestaWS {
	private Boolean exito;
	private String sms;
	private JSONObject datosRespuesta;

	public Boolean getExito() {
		return exito;
	}

	public void setExito(Boolean exito) {
		this.exito = exito;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}
	
	public JSONObject getdatosRespuesta() {
		return datosRespuesta;
	}

	public void setdatosRespuesta(JSONObject datosRespuesta) {
		this.datosRespuesta = datosRespuesta;
	}
	
}
