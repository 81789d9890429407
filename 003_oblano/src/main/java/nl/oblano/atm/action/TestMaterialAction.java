/*
 * Fills the configured output directory with sample files for the material the open genealogy
 * refers to, so those references point to real files. It gathers the material of persons'
 * portraits, of life events and facts that have material (including their attachments), and of
 * family life events into a set. For each material whose path lies under "Pictures/Import/" and
 * ends in a known extension, it copies a fixed local sample of that type to the material's path
 * below the output directory, unless a file already exists there. Samples of each type are handed
 * out in turn and reused from the start once all have been used. It only proceeds if a genealogy
 * is open, the output directory matches the expected folder, and the user confirms.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.text.RawText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action copies dummy files to the output directory for the material referenced in the open genealogy.
 */
public final class TestMaterialAction extends InfoAction {

	private static final Logger logger = LoggerFactory.getLogger(TestMaterialAction.class);

	/**
	 * Sources for ".jpg" material, used in array order. The eleventh jpg target gets the first
	 * file again. Each array below plays the same role for one extension.
	 */
	private final static File[] portraitFiles = {
			new File("C:/PDrive/tmp/Atm-test/Portret (1).jpg"),
			new File("C:/PDrive/tmp/Atm-test/Portret (2).jpg"),
			new File("C:/PDrive/tmp/Atm-test/Portret (3).jpg"),
			new File("C:/PDrive/tmp/Atm-test/Portret (4).jpg"),
			new File("C:/PDrive/tmp/Atm-test/Portret (5).jpg"),
			new File("C:/PDrive/tmp/Atm-test/Portret (6).jpg"),
			new File("C:/PDrive/tmp/Atm-test/Portret (7).jpg"),
			new File("C:/PDrive/tmp/Atm-test/Portret (8).jpg"),
			new File("C:/PDrive/tmp/Atm-test/Portret (9).jpg"),
			new File("C:/PDrive/tmp/Atm-test/Portret (10).jpg")
	};

	private final static File[] pngFiles = {
			new File("C:/PDrive/tmp/Atm-test/Image (1).png"),
			new File("C:/PDrive/tmp/Atm-test/Image (2).png"),
			new File("C:/PDrive/tmp/Atm-test/Image (3).png")
	};

	private final static File[] gifFiles = {
			new File("C:/PDrive/tmp/Atm-test/Image (1).gif"),
			new File("C:/PDrive/tmp/Atm-test/Image (2).gif")
	};

	private final static File[] bmpFiles = {
			new File("C:/PDrive/tmp/Atm-test/Bump (1).bmp"),
			new File("C:/PDrive/tmp/Atm-test/Bump (2).bmp")
	};

	private final static File[] pdfFiles = {
			new File("C:/PDrive/tmp/Atm-test/Document (1).pdf"),
			new File("C:/PDrive/tmp/Atm-test/Document (2).pdf")
	};

	private final static File[] docFiles = {
			new File("C:/PDrive/tmp/Atm-test/WordDocument-A.doc")
	};

	private final static File[] docxFiles = {
			new File("C:/PDrive/tmp/Atm-test/WordDocument-B.docx")
	};

	private final static File[] rtfFiles = {
			new File("C:/PDrive/tmp/Atm-test/RichText.rtf")
	};

	/**
	 * The main window supplies the open genealogy and the output directory configuration, and is
	 * the parent for dialogs.
	 */
	private final MainWindow application;

	public TestMaterialAction( final MainWindow f ) {
		super( f );
		this.application = f;
		setName( new RawText( "Create test material" ) );
	}

	/**
	 * Runs the action.
	 * @param e the action event
	 */
	@Override
	public void actionPerformed( final ActionEvent e ) {
		createTestMaterial( "Example" );
	}

	/**
	 * Creates test material.
	 * @param folderName the name of the folder that must contain the output directory
	 */
	private void createTestMaterial( final String folderName ) {
		// A null genealogy means no document is open; the user is told so and nothing is written.
		Genealogy g = this.application.getGenealogyData();
		if( g == null ) {
			Dialogs.showInformation( this.application, new RawText( "No document open" ) );
			return;
		}
		// The output directory must exist and its path must end with the folder name, a separator
		// and "Output". With "Example" on Windows this means a path ending in "Example\Output";
		// any other directory is rejected.
		File baseDir = this.application.getFamilyTreeController().getConfiguration().getOutputDirectory();
		if( !baseDir.isDirectory() || !baseDir.getPath().endsWith( folderName + File.separator + "Output" ) ) {
			Dialogs.showInformation( this.application, new RawText( "No existing/matching directory for " + folderName ) );
			return;
		}
		// Ask for confirmation
		if( !Dialogs.askConfirmation( this.application, new RawText( "Create dummy pictures in \n" + baseDir + " ?" ) ) ) {
			return;
		}
		// A set, so material referenced from several places is copied once, as far as Material's
		// equals and hashCode treat the references as equal.
		Set < Material > materialSet = new HashSet<>();
		for( Person p : g.getPersons() ) {
			for( Portrait portrait : p.getPortraits() ) {
				materialSet.add( portrait.getMaterial() );
			}
			for( LifeEvent lifeEvent : p.getLifeEvents() ) {
				if( lifeEvent.hasMaterial() ) {
					// The source chain is read only after hasMaterial() returns true. Attachments
					// may be null and are then skipped.
					materialSet.add( lifeEvent.getSource().getSourceMaterial().getMaterial() );
					if( lifeEvent.getSource().getSourceMaterial().getAttachments() != null ) {
						materialSet.addAll( lifeEvent.getSource().getSourceMaterial().getAttachments().getMaterials() );
					}
				}
			}
			for( Fact fact : p.getFacts() ) {
				if( fact.hasMaterial() ) {
					materialSet.add( fact.getSource().getSourceMaterial().getMaterial() );
					if( fact.getSource().getSourceMaterial().getAttachments() != null ) {
						materialSet.addAll( fact.getSource().getSourceMaterial().getAttachments().getMaterials() );
					}
				}
			}
		}
		// For families, only life events are scanned; portraits and facts are gathered from
		// persons only.
		for( Family f : g.getFamilies() ) {
			for( LifeEvent lifeEvent : f.getLifeEvents() ) {
				if( lifeEvent.hasMaterial() ) {
					materialSet.add( lifeEvent.getSource().getSourceMaterial().getMaterial() );
					if( lifeEvent.getSource().getSourceMaterial().getAttachments() != null ) {
						materialSet.addAll( lifeEvent.getSource().getSourceMaterial().getAttachments().getMaterials() );
					}
				}
			}
		}
		// If nothing references material, the user is told and no files are touched.
		if( materialSet.isEmpty() ) {
			Dialogs.showInformation( this.application, new RawText( "No suitable material found" ) );
			return;
		}
		// Only material whose path starts with this relative prefix is handled, and the match is
		// case-sensitive; any other path is ignored.
		String importMainDir = "Pictures/Import/";
		String jpghExt = ".jpg";
		String pngExt = ".png";
		String gifExt = ".gif";
		String bmpExt = ".bmp";
		String pdfExt = ".pdf";
		String docExt = ".doc";
		String docxExt = ".docx";
		String rtfExt = ".rtf";
		// One index per sample array. Each points to the next sample of that type to copy and is
		// reset to zero at the end of the loop body once it reaches the array length.
		int jpgFileIndex = 0;
		int pngFileIndex = 0;
		int gifFileIndex = 0;
		int bmpFileIndex = 0;
		int pdfFileIndex = 0;
		int docFileIndex = 0;
		int docxFileIndex = 0;
		int rtfFileIndex = 0;
		File targetFile;
		File sourceFile;
		// HashSet iteration order is unspecified, so which sample ends up at which target can
		// differ from run to run.
		for( Material material : new ArrayList<>( materialSet ) ) {
			if( material.getPath().startsWith( importMainDir ) ) {
				if( material.getPath().endsWith( jpghExt ) ) {
					// The material path is resolved relative to the output directory. An existing
					// target is skipped before the index advances, so existing files are never
					// overwritten and do not use up a sample.
					targetFile = new File( baseDir, material.getPath() );
					if( targetFile.exists() ) {
						continue;
					}
					sourceFile = portraitFiles[jpgFileIndex++];
					try {
						// Missing parent folders under the import directory are created first; if
						// that fails, the copy below fails and is logged.
						targetFile.getParentFile().mkdirs();
						Files.copy( sourceFile.toPath(), targetFile.toPath() );
						logger.debug( "Copied " + sourceFile + " to " + targetFile );
					}
					catch( Exception e ) {
						logger.error( "Failed to copy " + sourceFile + " to " + targetFile );
					}
				}
				else if( material.getPath().endsWith( pngExt ) ) {
					targetFile = new File( baseDir, material.getPath() );
					if( targetFile.exists() ) {
						continue;
					}
					sourceFile = pngFiles[pngFileIndex++];
					try {
						targetFile.getParentFile().mkdirs();
						Files.copy( sourceFile.toPath(), targetFile.toPath() );
						logger.debug( "Copied " + sourceFile + " to " + targetFile );
					}
					catch( Exception e ) {
						logger.error( "Failed to copy " + sourceFile + " to " + targetFile );
					}
				}
				else if( material.getPath().endsWith( gifExt ) ) {
					targetFile = new File( baseDir, material.getPath() );
					if( targetFile.exists() ) {
						continue;
					}
					sourceFile = gifFiles[gifFileIndex++];
					try {
						targetFile.getParentFile().mkdirs();
						Files.copy( sourceFile.toPath(), targetFile.toPath() );
						logger.debug( "Copied " + sourceFile + " to " + targetFile );
					}
					catch( Exception e ) {
						logger.error( "Failed to copy " + sourceFile + " to " + targetFile );
					}
				}
				// The remaining extensions follow the same steps, each with its own sample array
				// and index.
				if( material.getPath().endsWith( bmpExt ) ) {
					targetFile = new File( baseDir, material.getPath() );
					if( targetFile.exists() ) {
						continue;
					}
					sourceFile = bmpFiles[bmpFileIndex++];
					try {
						targetFile.getParentFile().mkdirs();
						Files.copy( sourceFile.toPath(), targetFile.toPath() );
						logger.debug( "Copied " + sourceFile + " to " + targetFile );
					}
					catch( Exception e ) {
						logger.error( "Failed to copy " + sourceFile + " to " + targetFile );
					}
				}
				else if( material.getPath().endsWith( pdfExt ) ) {
					targetFile = new File( baseDir, material.getPath() );
					if( targetFile.exists() ) {
						continue;
					}
					sourceFile = pdfFiles[pdfFileIndex++];
					try {
						targetFile.getParentFile().mkdirs();
						Files.copy( sourceFile.toPath(), targetFile.toPath() );
						logger.debug( "Copied " + sourceFile + " to " + targetFile );
					}
					catch( Exception e ) {
						logger.error( "Failed to copy " + sourceFile + " to " + targetFile );
					}
				}
				else if( material.getPath().endsWith( docExt ) ) {
					targetFile = new File( baseDir, material.getPath() );
					if( targetFile.exists() ) {
						continue;
					}
					sourceFile = docFiles[docFileIndex++];
					try {
						targetFile.getParentFile().mkdirs();
						Files.copy( sourceFile.toPath(), targetFile.toPath() );
						logger.debug( "Copied " + sourceFile + " to " + targetFile );
					}
					catch( Exception e ) {
						logger.error( "Failed to copy " + sourceFile + " to " + targetFile );
					}
				}
				else if( material.getPath().endsWith( docxExt ) ) {
					targetFile = new File( baseDir, material.getPath() );
					if( targetFile.exists() ) {
						continue;
					}
					sourceFile = docxFiles[docxFileIndex++];
					try {
						targetFile.getParentFile().mkdirs();
						Files.copy( sourceFile.toPath(), targetFile.toPath() );
						logger.debug( "Copied " + sourceFile + " to " + targetFile );
					}
					catch( Exception e ) {
						logger.error( "Failed to copy " + sourceFile + " to " + targetFile );
					}
				}
				else if( material.getPath().endsWith( rtfExt ) ) {
					targetFile = new File( baseDir, material.getPath() );
					if( targetFile.exists() ) {
						continue;
					}
					sourceFile = rtfFiles[rtfFileIndex++];
					try {
						targetFile.getParentFile().mkdirs();
						Files.copy( sourceFile.toPath(), targetFile.toPath() );
						logger.debug( "Copied " + sourceFile + " to " + targetFile );
					}
					catch( Exception e ) {
						logger.error( "Failed to copy " + sourceFile + " to " + targetFile );
					}
				}
			}
			// Each pass advances at most one index by one, so resetting here keeps every index in
			// range. After the tenth jpg copy the index is 10, and it becomes 0 again.
			if( jpgFileIndex == portraitFiles.length ) {
				jpgFileIndex = 0;
			}
			if( pngFileIndex == pngFiles.length ) {
				pngFileIndex = 0;
			}
			if( gifFileIndex == gifFiles.length ) {
				gifFileIndex = 0;
			}
			if( bmpFileIndex == bmpFiles.length ) {
				bmpFileIndex = 0;

			}
			if( pdfFileIndex == pdfFiles.length ) {
				pdfFileIndex = 0;

			}
			if( docFileIndex == docFiles.length ) {
				docFileIndex = 0;

			}
			if( docxFileIndex == docxFiles.length ) {
				docxFileIndex = 0;

			}
			if( rtfFileIndex == rtfFiles.length ) {
				rtfFileIndex = 0;

			}
		}
		// "Ready" is shown even when every target already existed or some copies failed; failures
		// appear only in the log.
		Dialogs.showInformation( this.application, new RawText( "Ready" ) );
	}

}
