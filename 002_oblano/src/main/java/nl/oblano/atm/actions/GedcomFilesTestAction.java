/*
 * Menu action with a plain, untranslated name whose handler builds File objects by joining one
 * fixed base folder with relative .ged paths spread over several subfolders.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.PlainText;

public final class GedcomFilesTestAction extends AppAction {


    private final MainWindow application;


    /**
     * Keeps the window reference and sets the visible name from plain text instead of a
     * translation key.
     */
    public GedcomFilesTestAction(final MainWindow application) {
        this.application = application;
        setName(new PlainText("Test GEDCOM files"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        // The folder ends with a separator because each relative path is appended by plain string
        // concatenation, not by File(parent, child). Without the trailing slash the folder and
        // subfolder names would run together.
        String folder = "/home/user/Documents/AncestorTreeManager/Gedcom-TEST/Gedcom-5.5/";
        // Creating a File does not check that the path exists, so absent files cause no error at
        // this point.
        File[] files = {
                new File(folder+"Ahnenforscher/Bakker.ged"),
                new File(folder+"Aldfaer/Dekker-Aldfaer.ged"),
                new File(folder+"Ancestris/Visser.ged"),
                new File(folder+"Ancestry/Mulder.ged"),
                new File(folder+"Atm/Dekker.ged"),
                new File(folder+"FamilyHistorian/John Doe.ged"),
                new File(folder+"FamilyTreeMaker/John Doe.ged"),
                new File(folder+"Geneaal/Mulder.ged"),
                new File(folder+"GeneWeb/Mulder.ged"),
                new File(folder+"Geni/Mulder.ged"),
                new File(folder+"GensDataPro/Mulder-2021-12-08.ged"),
                new File(folder+"GensDataPro/Smit.ged"),
                new File(folder+"Gramps/Meijer.ged"),
                new File(folder+"Haza-21/Bos.ged"),
                new File(folder+"Legacy/Jan Jansen UTF-8.ged"),
                new File(folder+"MyFamilyTree/Vos.ged"),
                new File(folder+"MyHeritage/Peters.ged"),
                new File(folder+"Oedipus-II/Mulder.ged"),
                new File(folder+"PAF/Piet de Groot.ged"),
                new File(folder+"PRO-GEN/Kok.ged"),
                new File(folder+"Reunion/Hendriks3.ged"),
                new File(folder+"SyniumFamilyTree/Brown Family.ged"),
                new File(folder+"TMG/Kees van Dam.ged"),
        };
    }

}
