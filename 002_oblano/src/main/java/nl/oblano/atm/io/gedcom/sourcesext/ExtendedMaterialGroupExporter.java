/*
 * Writes each material group as a GEDCOM OBJECT record, with the inherited export settings
 * choosing the style: FILE paths may be space-encoded and FORM may carry a MIME type or the bare
 * extension. Each title of a titled material gets its own line, the first as TITL and the rest as
 * CONT one level deeper.
 */
package nl.oblano.atm.io.gedcom.sourcesext;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.io.gedcom.ExportSettings;
import nl.oblano.atm.io.gedcom.GedcomExporter;
import nl.oblano.atm.io.gedcom.GedcomConverter;
import nl.oblano.atm.io.gedcom.GedcomRecordKind;
import nl.oblano.atm.io.gedcom.MaterialGroup;
import nl.oblano.atm.io.gedcom.TitledMaterial;
import nl.oblano.io.UrlUtils;

/**
 * This class is responsible for saving the GEDCOM object records for material groups.
 */
public final class ExtendedMaterialGroupExporter extends GedcomExporter {

  public ExtendedMaterialGroupExporter( final FamilyTree genealogy, final String revision,
                                        final ExportSettings options ) {
    super( genealogy, revision, options );
  }

  @Override
  protected List<String> formatMediaObjects( final List<MaterialGroup> list ) {

    if( logger.isDebugEnabled() ) {
      logger.debug( "MaterialGroup list " + list.size() );
    }

    final List<String> lines = new ArrayList<>();

    for( MaterialGroup materialGroup : list ) {

      int level = 0;

      String f = materialGroup.getTitle();
      // A null title becomes empty so the FILE path is the material path alone; otherwise the
      // title is prefixed with no separator.
      if( f == null ) { f = ""; }

      lines.add( level + " " + GedcomConverter.toXref( materialGroup ) + " " +
                     GedcomRecordKind.toTag( GedcomRecordKind.OBJECT ) );
      level++;

      for( MediaPath material : materialGroup.getMaterials() ) {

        // Unless plain names are requested, the whole folder-plus-file path goes through
        // UrlUtils.encodeSpaces. Plain mode writes it verbatim.
        if( !settings.getFormat().isPlainFileNames() ) {
          lines.add( level + " FILE " + UrlUtils.encodeSpaces( f + material.getPath() ) );
        } else {
          lines.add( level + " FILE " + f + material.getPath());
        }

        // Unless plain forms are requested, FORM takes the inherited mimeType value; plain mode
        // writes the file extension.
        if( ! settings.getFormat().isPlainForms() ) {
          lines.add( ( level + 1 ) + " FORM " + mimeType( material ) );
        } else {
          lines.add( ( level + 1 ) + " FORM " + fileExtension( material ) );
        }

        if( material instanceof TitledMaterial ) {
          final TitledMaterial titledMaterial = (TitledMaterial)material;

          // Reset for every material, so each one opens with its own TITL line; no title line is
          // written when the list is empty.
          boolean firstTitl = true;
          for( String t: titledMaterial.getTitles() ) {

            // The space goes in only before text, so an empty title gives a bare TITL or CONT
            // line; e.g. "Farm", "", "1920" give "2 TITL Farm", "3 CONT" and "3 CONT 1920".
            if( !t.isEmpty() ) { t = " " + t; }

            if( firstTitl ) {
              lines.add( ( level + 1 ) + " TITL" + t );
              firstTitl = false;
            } else {
              lines.add( ( level + 2 ) + " CONT" + t );
            }
          }

        }
      }

    }

    return lines;
  }

}
