package nl.oblano.atm.data.general;

/**
 * This type defines which persons a route between two persons may pass.
 */
public enum RouteType {

  VIA_SHARED_ANCESTOR,
  VIA_BLOOD_RELATIVES,
  UNRESTRICTED

}
