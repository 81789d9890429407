/*
 * Kinds of material check; MaterialCheckRunner maps each constant to one table-building call.
 */
package nl.oblano.atm.material;

public enum MaterialCheckType {

    MATERIAL_LINK_CHECK,
    WEB_PAGE_LINK_CHECK,
    FILE_CONVENTION_CHECK,
    SHARED_MATERIAL,
    UNSUPPORTED_MATERIAL,
    LARGE_PORTRAITS,
    UNUSED_MATERIAL,
    LARGE_MATERIAL,
    SCAN_PAGES_WITH_DEVIANT_TITLE

}
