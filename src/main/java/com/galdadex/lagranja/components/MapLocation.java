package com.galdadex.lagranja.components;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

/** 
* Establece la localización del usuario  implementando el listener LocationListener
*/
public class MapLocation implements LocationListener {

  // Etiquetas de estado
  private static final String[] ESTADOS = new String[] {
    "fuera de servicio", "temporalmente no disponible ",
    "disponible"
  };

  // delta máxima que se acepta
  private static final int TWO_MINUTES = 1000 * 60 * 2;
  private LocationManager manejador;
  private String proveedor;
  /**
   * Static, so every MapLocation instance reads and writes the same last fix.
   */
  protected static Location miLocalizacion;

  public Location getLocalizacion() {
	  return miLocalizacion;
  }

  public String getProveedor() {
	  // Returns an empty string, not null, while startLocation has chosen no provider, for example
	  // when GPS was asked for but was disabled.
	  return (proveedor== null)? "" : proveedor;
  }
  
  @Override
  public void onLocationChanged(Location location) {
    // The first fix is always kept because the stored one starts as null. Later fixes replace it
    // only when isBetterLocation accepts them.
    if (isBetterLocation(location, miLocalizacion)) {
        miLocalizacion = location;
    }    
  }

  @Override
  public void onProviderDisabled(String proveedor) {}

  @Override
  public void onProviderEnabled(String proveedor) {}

  @Override
  public void onStatusChanged(String proveedor, int estado, Bundle extras) {}

  /**
   * Comprueba si el gps del dispositivo está disponible
   */
  public boolean gpsEnabled() {
	  // manejador is only assigned in startLocation, so that method must run first.
	  return manejador.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
  
  /**
   * Establece el proveedor del servicio de localización 
   * @param contexto contexto en el que es llamado
   * @param gps true usar el GPS como proveedor, false usar la red para determinar la posición
   */  
  public void startLocation (Context contexto, Boolean gps) {
	  manejador = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
	  if (manejador != null) {
		if (gps) {
			// If GPS is requested but disabled, proveedor keeps its previous value, which is null
			// on a first call. After that, myLocation and myLocationGeoPoint return null.
			if (manejador.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				proveedor = LocationManager.GPS_PROVIDER;
			}
		} else {
			proveedor = LocationManager.NETWORK_PROVIDER; 
		}
	  } 
  }
  
  /**
   * Calcula la posición a la que se tiene que mover el mapa para encuadrar la localización del usuario
   * @return geopunto donde se encuadra la ubicación del usuario
   */
  public GeoPoint myLocationGeoPoint() {
	  	    
	  GeoPoint puntoActual;

	  if (proveedor != null) {
        // A minimum of 0 ms and 0 m sends every update to onLocationChanged until stopLocation
        // runs.
        manejador.requestLocationUpdates(proveedor, 0, 0, this);
        // The last known fix overwrites miLocalizacion directly and skips isBetterLocation. It is
        // null when the provider has no fix yet.
        miLocalizacion = manejador.getLastKnownLocation(proveedor);
        if (miLocalizacion != null) {
          	// GeoPoint takes integer microdegrees, and intValue truncates toward zero. For
          	// example, 40.4167754 becomes 40416775.4, then 40416775.
          	Double latitud = miLocalizacion.getLatitude() * 1E6;
        	Double longitud = miLocalizacion.getLongitude() * 1E6;
        	puntoActual = new GeoPoint(latitud.intValue(), longitud.intValue());        	
        } else {
        	puntoActual = null;	
        }
      } else {
    	miLocalizacion = null;
    	puntoActual = null;  
      }

	 return puntoActual;
  }

  /**
   * Devuelve la posicion actual del usuario
   * @return posición del usuario 
   */
  public Location myLocation() {
	  	    
	  Location puntoActual = null; 

	  if (proveedor != null) {
        // Same flow as myLocationGeoPoint, but it returns the Location itself.
        manejador.requestLocationUpdates(proveedor, 0, 0, this);
        miLocalizacion = manejador.getLastKnownLocation(proveedor);
        if (miLocalizacion != null) {
        	puntoActual = miLocalizacion;        	
        } else {
        	puntoActual = null;	
        }
      } else {
    	miLocalizacion = null;
    	puntoActual = null;  
      }

	 return puntoActual;
  }
  
  /**
   * Detiene las solicitudes de localización
   */
  public void stopLocation() {
	  // Unregisters this listener for every provider. manejador must already be set.
	  manejador.removeUpdates(this);
  }
  
  
  /**
   * Compara si la localización actual es mejor que el anterior
   * 
   * @param location  localización actual
   * @param currentBestLocation  posición anterior
   * @return true si la posición actual es mejor que la anterior
   */
  protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	  
	  // The order of the checks matters. Age is checked first, then accuracy, then age combined
	  // with provider. A null previous fix always loses.
	  boolean isBetterLocation = false;
      if (currentBestLocation == null) {
          // Un nuevo dato es siempre mejor que ninguno 
          isBetterLocation = true;
      } else {
          // Compruebar si ha pasado el tiempo desde el último cálculo
          long timeDelta = location.getTime() - currentBestLocation.getTime();
          // TWO_MINUTES is 120000 ms. A delta of 150000 counts as significantly newer, and -150000
          // counts as significantly older.
          boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
          boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
          boolean isNewer = timeDelta > 0;
          
          // Si se ha sobrepasado el tiempo máximo entre actualizaciones, elegimos la nueva ubicación
          if (isSignificantlyNewer) {
              isBetterLocation = true;
          // Si se ha superado el tiempo máximo se conserva la posición anterior
          } else if (isSignificantlyOlder) {
              isBetterLocation = false;
          } else {

              // Chequear si la diferencia en precisión es o no significativa
              int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
              boolean isLessAccurate = accuracyDelta > 0;
              boolean isMoreAccurate = accuracyDelta < 0;
              // More than 200 m worse. This only matters for newer fixes from the same provider.
              boolean isSignificantlyLessAccurate = accuracyDelta > 200;

              // Obtener que proveedor de la localización

              boolean isFromSameProvider = isSameProvider(location.getProvider(),
                      currentBestLocation.getProvider());

              // Determinar si el valor se ajusta al criterio
              if (isMoreAccurate) {
                  isBetterLocation = true;
              } else if (isNewer && !isLessAccurate) {
                  isBetterLocation = true;
              } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                  isBetterLocation = true;
              }
          }
      }
      return isBetterLocation;
  }
  
  /** Compara si dos valores de localización pertenece al mismo proveedor */
  private boolean isSameProvider(String provider1, String provider2) {
      // Two null providers count as the same provider.
      if (provider1 == null) {
        return provider2 == null;
      }
      return provider1.equals(provider2);
  }  
}
