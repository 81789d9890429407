/*
 * Writes each material group as one GEDCOM OBJECT record: a level 0 line with the group's
 * cross-reference, then per material a level 1 FILE line followed by level 2 FORM and, when titles
 * exist, TITL lines. Lines are returned in write order without line endings.
 */
package nl.oblano.atm.io.gedcom.sources;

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

/**
 * This class exports the GEDCOM object records of material groups.
 */
public final class MaterialGroupExporter extends GedcomExporter {

  public MaterialGroupExporter( final FamilyTree genealogy, final String revision,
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

      // The group title is a path prefix glued straight before each material path; e.g. "Photos/"
      // and "a.jpg" give "1 FILE Photos/a.jpg". A null title leaves the path alone.
      String f = materialGroup.getTitle();
      if( f == null ) {
        f = "";
      }

      lines.add( level + " " + GedcomConverter.toXref( materialGroup ) + " " +
                     GedcomRecordKind.toTag( GedcomRecordKind.OBJECT ) );
      level++;

      for( MediaPath material : materialGroup.getMaterials() ) {

        lines.add( level + " FILE " + f + material.getPath() );
        lines.add( ( level + 1 ) + " FORM " + fileExtension( material ) );

        if( material instanceof TitledMaterial ) {
          final TitledMaterial titledMaterial = (TitledMaterial)material;

          if( !titledMaterial.getTitles().isEmpty() ) {

            // All titles are joined with single spaces into one TITL line, e.g. "Farm" and "1920"
            // give "2 TITL Farm 1920".
            String s = "";
            for( String t: titledMaterial.getTitles() ) {
              if( !s.isEmpty() ) {
                s += " ";
              }
              s += t;
            }

            lines.add( ( level + 1 ) + " TITL " + s );
          }
        }
      }

    }

    return lines;
  }

}
