package nl.oblano.atm.io.gedcom.sourcesext;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.data.genealogy.Genealogy;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.io.gedcom.ExportOptions;
import nl.oblano.atm.io.gedcom.GedcomExporter;
import nl.oblano.atm.io.gedcom.GedcomIds;
import nl.oblano.atm.io.gedcom.GedcomRecordKind;
import nl.oblano.atm.io.gedcom.MaterialGroup;
import nl.oblano.atm.io.gedcom.TitledMaterial;
import nl.oblano.util.FileNameConverter;

/**
 * This class is responsible for saving the GEDCOM object records for material groups.
 */
public final class ExtendedMaterialGroupExporter extends GedcomExporter {

  public ExtendedMaterialGroupExporter( final Genealogy genealogy, final String revision,
                                        final ExportOptions options ) {
    super( genealogy, revision, options );
  }

  @Override
  protected List<String> buildLines( final List<MaterialGroup> list ) {

    if( logger.isDebugEnabled() ) {
      logger.debug( "MaterialGroup list " + list.size() );
    }

    final List<String> lines = new ArrayList<>();

    for( MaterialGroup materialGroup : list ) {

      int level = 0;

      // A missing folder becomes an empty prefix, which leaves just the file name.
      String f = materialGroup.getFolder();
      if( f == null ) { f = ""; }

      lines.add( level + " " + GedcomIds.idOf( materialGroup ) + " " +
                     GedcomRecordKind.tagOf( GedcomRecordKind.OBJECT ) );
      level++;

      for( Material material : materialGroup.getMaterials() ) {

        // Unless plain names are requested, the whole folder-plus-file path goes through
        // FileNameConverter. Plain mode writes it verbatim.
        if( !options.getFormat().isPlainFileNames() ) {
          lines.add( level + " FILE " + FileNameConverter.convert( f + material.getFileName() ) );
        } else {
          lines.add( level + " FILE " + f + material.getFileName());
        }

        // Extended form values are used unless the format asks for plain forms.
        if( ! options.getFormat().isPlainForms() ) {
          lines.add( ( level + 1 ) + " FORM " + extendedFormOf( material ) );
        } else {
          lines.add( ( level + 1 ) + " FORM " + formOf( material ) );
        }

        if( material instanceof TitledMaterial ) {
          final TitledMaterial titledMaterial = (TitledMaterial)material;

          // Each title gets its own line. The first becomes TITL at level+1 and the rest become
          // CONT at level+2 beneath it, e.g. "Old" and "Farm" give "2 TITL Old" and "3 CONT Farm".
          // An empty title list writes no TITL line.
          boolean firstTitl = true;
          for( String t: titledMaterial.getTitles() ) {

            // The separating space is added only for non-empty titles, so an empty title writes a
            // bare "2 TITL" or "3 CONT" with no trailing space.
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
