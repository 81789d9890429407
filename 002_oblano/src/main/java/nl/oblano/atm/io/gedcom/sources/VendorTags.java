/*
 * Lists the GEDCOM tag names known for each source program. commonTags hold tags shared by all
 * programs and vendorTags maps fourteen GedcomSoftware values to their own lists; both are filled
 * once by static initializers when the class loads. tagsFor merges the common list with one
 * program's list into a fresh list. Both collections are public and mutable, so changes made
 * elsewhere show up in later tagsFor results.
 */
package nl.oblano.atm.io.gedcom.sources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.io.gedcom.GedcomSoftware;
import nl.oblano.atm.io.gedcom.GedcomTags;

/**
 * This class is responsible for saving vendor tags per software package.
 */
public final class VendorTags extends GedcomTags {

  /**
   * The order here is the order at the head of every tagsFor result.
   */
  public static final List<String> commonTags = new ArrayList<>();
  static {
    commonTags.add( "RIN" );
    commonTags.add( "RFN" );
    commonTags.add( "AUTH" );
    commonTags.add( "ABBR" );
    commonTags.add( "PUBL" );
    commonTags.add( "AGE" );
    commonTags.add( "MAP" );
    commonTags.add( "_UID" );
  }

  /**
   * A HashMap, so iteration order is undefined; tagsFor only looks up single keys.
   */
  public static final Map<GedcomSoftware, List<String>> vendorTags = new HashMap<>();
  static {
    {
      // Each block builds its list in its own scope so the name tags can be reused, and every
      // program gets a separate list object.
      final List<String> tags = new ArrayList<>();
      tags.add( "_HIDDEN" );
      vendorTags.put( GedcomSoftware.ATM, tags );
    }
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "_DATE" );
      tags.add( "_BOLD" );
      tags.add( "_ITALIC" );
      tags.add( "_UNDERLINE" );
      tags.add( "_COLOR" );
      tags.add( "_SURNAS" );
      tags.add( "_PLACAS" );
      tags.add( "_ORDER" );
      vendorTags.put( GedcomSoftware.ALDFAER, tags );
    }
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "REFN" );
      tags.add( "_TEXT" );
      vendorTags.put( GedcomSoftware.FAMILY_HISTORIAN, tags );
    }
    {
      // REFN is also listed for other programs; each copy lives in a separate list, so lookups
      // never merge them.
      final List<String> tags = new ArrayList<>();
      tags.add( "REFN" );
      tags.add( "_FREL" );
      tags.add( "_MREL" );
      vendorTags.put( GedcomSoftware.FTM, tags );
    }
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "_MAP" );
      vendorTags.put( GedcomSoftware.GENS_DATA_PRO, tags );
    }
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "IDNO" );
      tags.add( "QUAY" );
      vendorTags.put( GedcomSoftware.HAZA_21, tags );
    }
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "_FSFTID" );
      tags.add( "_NAME" );
      tags.add( "_PRIM" );
      tags.add( "_TYPE" );
    tags.add( "_SCBK" );
      tags.add( "_STYLE" );
      vendorTags.put( GedcomSoftware.LEGACY, tags );
  }
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "_FDTE" );
      tags.add( "_FRTG" );
      vendorTags.put( GedcomSoftware.MY_FAMILY_TREE, tags );
}
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "" );
      tags.add( "_TYPE" );
      tags.add( "_PRIM" );
      tags.add( "_MARNM" );
      tags.add( "_FILESIZE" );
      tags.add( "_CUTOUT" );
      tags.add( "_PARENTRIN" );
      tags.add( "_PERSONALPHOTO" );
      tags.add( "_PHOTO_RIN" );
      tags.add( "_PRIM_CUTOUT" );
      tags.add( "_PARENTPHOTO" );
      tags.add( "_POSITION" );
      vendorTags.put( GedcomSoftware.MY_HERITAGE, tags );
}
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "_ITALIC" );
      tags.add( "_PAREN" );
      tags.add( "_SCBK" );
      tags.add( "_PRIM" );
      tags.add( "_SSHOW" );
      tags.add( "_TYPE" );
      vendorTags.put( GedcomSoftware.PAF, tags );
}
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "REFN" );
      vendorTags.put( GedcomSoftware.PRO_GEN, tags );
}
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "_TYPE" );
      tags.add( "_SIZE" );
      tags.add( "_PRIM" );
      tags.add( "_CROP" );
      vendorTags.put( GedcomSoftware.REUNION, tags );
    }
    {
      final List<String> tags = new ArrayList<>();
      tags.add( "_BKM" );
      tags.add( "_CRE" );
      tags.add( "_COR" );
      tags.add( "_FID" );
      tags.add( "_PEG" );
      tags.add( "PRIV" );
      tags.add( "_SIF" );
      tags.add( "_SMC" );
      tags.add( "_STE" );
      tags.add( "_STP" );
      tags.add( "SECG" );
      vendorTags.put( GedcomSoftware.SYNIUM_FAMILY_TREE, tags );
  }
    {
      // TMG shares _DATE with ALDFAER; since the map is keyed per program, the overlap never
      // reaches one result twice.
      final List<String> tags = new ArrayList<>();
      tags.add( "_DATE" );
      tags.add( "_SDATE" );
      vendorTags.put( GedcomSoftware.TMG, tags );
}
  }

  /**
   * Returns all tags for the specified software vendor.
   *
   * @param software The software vendor.
   *
   * @return A list with all tags.
   */
  public static List<String> tagsFor( final GedcomSoftware software ) {

    // Copies the common tags so callers may change the result without touching the static list;
    // program tags come after them, e.g. FTM gives the eight common tags then REFN, _FREL and
    // _MREL, eleven in all.
    final List<String> tags = new ArrayList<>( commonTags );

    final List<String> v = vendorTags.get( software );
    // A program without an entry, or null, gets only the common tags; the result is never null.
    if( v != null ) {
      tags.addAll( v );
    }

    return tags;
  }

}
