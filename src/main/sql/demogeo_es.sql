CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('es_ES');

CREATE TABLE sincronizacion (nombreWS VARCHAR(50) PRIMARY KEY NOT NULL, fechaSinc DATETIME);
CREATE TABLE versionTemp (versionCode INTEGER, bloqueante INTEGER);

CREATE TABLE perfilCiego (_id INTEGER PRIMARY KEY NOT NULL, idDispositivo VARCHAR(50), idPush TEXT, sistemaOperativo VARCHAR(20), latitud DOUBLE, longitud DOUBLE, geoPoint VARCHAR(30), fechaPosicion DATETIME, idPerfilUsuario INTEGER, geoLat INTEGER, geoLong INTEGER);
CREATE TABLE perfilCiegoConfPush (idPerfilCiego INTEGER NOT NULL, idTipoPush INTEGER NOT NULL, recibir BOOL NOT NULL DEFAULT 1, PRIMARY KEY (idPerfilCiego, idTipoPush));
CREATE TABLE perfilUsuario (_id INTEGER PRIMARY KEY NOT NULL, nombre VARCHAR(100), telefono VARCHAR(15), movil VARCHAR(15), bloqueado BOOL DEFAULT 0, fechaRegistro DATETIME);
CREATE TABLE perfilUsuarioDir (idPerfilUsuario INTEGER PRIMARY KEY NOT NULL, direccion TEXT, cp VARCHAR(15), idPoblacion INTEGER);

CREATE TABLE servicioCategoria (_id INTEGER PRIMARY KEY NOT NULL, nombre VARCHAR NOT NULL, descripcion TEXT, orden INTEGER);
CREATE TABLE servicio (_id INTEGER PRIMARY KEY NOT NULL, idCategoria INTEGER NOT NULL, foto VARCHAR, precio DOUBLE DEFAULT 0, nombre VARCHAR NOT NULL, descripcion TEXT, fechaSinc DATETIME);

CREATE TABLE establecimiento (_id INTEGER PRIMARY KEY NOT NULL, idEmpresa INTEGER, nombre VARCHAR(100), direccion TEXT, cp VARCHAR(15), poblacion VARCHAR(100), telefono VARCHAR(15), email VARCHAR(50), latitud DOUBLE, longitud DOUBLE, geoPoint VARCHAR(30), fechaPosicion DATETIME, geoLat INTEGER, geoLong INTEGER, limiteGastos DOUBLE DEFAULT 0, pedidoMinimo DOUBLE DEFAULT 0, gastosEnvio DOUBLE DEFAULT 0);
CREATE TABLE establecimientoCPostales (_id INTEGER NOT NULL, cpostal VARCHAR(15) NOT NULL);
CREATE TABLE provincia (_id INTEGER PRIMARY KEY NOT NULL, provincia VARCHAR NOT NULL, provinciaseo VARCHAR, provincia3 VARCHAR(3));
CREATE TABLE poblacion (_id INTEGER PRIMARY KEY NOT NULL, idprovincia INTEGER NOT NULL, poblacion VARCHAR NOT NULL, poblacionseo VARCHAR, postal VARCHAR(15), latitud DOUBLE, longitud DOUBLE);

CREATE TABLE oferta (_id INTEGER PRIMARY KEY NOT NULL, idCategoria INTEGER, idEstablecimiento INTEGER, alcance DOUBLE, fechaFin DATETIME NOT NULL, nombre VARCHAR NOT NULL, descripcion TEXT);
CREATE TABLE ofertaUsuario (idOferta INTEGER NOT NULL, idPerfilCiego INTEGER, codigoQR VARCHAR, fechaCreacion DATETIME, fechaCanje DATETIME);

CREATE TABLE pedidoTemp (_id INTEGER PRIMARY KEY NOT NULL, idPerfilUsuario INTEGER, idDispositivo VARCHAR(50), idPush TEXT, fechaCreacion DATETIME, entregarRecoger INTEGER, idEstado INTEGER, pagado BOOL DEFAULT 0, gastosEnvio DOUBLE DEFAULT 0, totalPedido DOUBLE DEFAULT 0, fechaServicio DATETIME, idEstablecimiento INTEGER, direccion TEXT, idPoblacion INTEGER, cp VARCHAR(15), nombre VARCHAR(100), telefono VARCHAR(15), movil VARCHAR(15));
CREATE TABLE pedidoTempLinea (idPedido INTEGER NOT NULL, idServicio INTEGER NOT NULL, cantidad DOUBLE NOT NULL DEFAULT 0, totalLinea DOUBLE NOT NULL DEFAULT 0);
CREATE TABLE pedido (_id INTEGER PRIMARY KEY NOT NULL, idPerfilUsuario INTEGER, idDispositivo VARCHAR(50), idPush TEXT, fechaCreacion DATETIME, entregarRecoger INTEGER, pagado BOOL DEFAULT 0, idEstado INTEGER DEFAULT 0, gastosEnvio DOUBLE DEFAULT 0, totalPedido DOUBLE DEFAULT 0, fechaServicio DATETIME, idEstablecimiento INTEGER, direccion TEXT);
CREATE TABLE pedidoLinea (idPedido INTEGER NOT NULL, idServicio INTEGER NOT NULL, cantidad DOUBLE NOT NULL DEFAULT 0, totalLinea DOUBLE NOT NULL DEFAULT 0);
CREATE TABLE pedidoEstado (_id INTEGER PRIMARY KEY NOT NULL, nombre VARCHAR(50) NOT NULL);
INSERT INTO pedidoEstado (_id, nombre) VALUES (0, 'No enviado'), (1, 'Enviado'), (2, 'Aceptado'), (3, 'Rechazado');

PRAGMA user_version = 1;
