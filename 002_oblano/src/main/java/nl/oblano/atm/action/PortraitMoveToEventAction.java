/*
 * Moves the selected person's portrait file into the material of a chosen event, which can be the
 * person's life event, a family event, or a new fact, and then detaches the portrait from the
 * person. The user picks the target and the event type in a shared dialog, then confirms the
 * proposed material name. The tree view is switched to match the target before any file work
 * starts. The file is moved, or copied when other entries share its material, inside one document
 * edit. That edit is cancelled on invalid input or when no source results.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.SubjectKind;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.dialog.MovePortraitDialog;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.material.Material;
import nl.oblano.atm.material.MaterialOperation;
import nl.oblano.atm.material.MaterialOperationFactory;
import nl.oblano.atm.material.MaterialPaths;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;
import nl.oblano.util.InvalidInputException;

public final class PortraitMoveToEventAction extends AppAction {

    private final MainWindow app;

    private final FamilyTreeFolders fileResolver;

    private final MaterialOperationFactory materialMover;

    /**
     * Public and static, so one dialog instance is shared by every instance of this action and is
     * reachable from other code. It is created on first use and gets the current person before
     * every showing.
     */
    public static MovePortraitDialog eventDialog;

    public PortraitMoveToEventAction(final MainWindow app) {
        this.app = app;
        this.fileResolver = app.getFileHandler().getFolders();
        this.materialMover = app.getFileHandler().getMaterialOperationFactory();
        setName(new EllipsisMessage("Action|Move|ToEvent"));
        setActionCommand("PortraitMoveToEventAction");
        setAccelerators(null, app.getSettings().getShortcut("PortraitMoveToEventAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        app.getFactEditor().stopEditing();
        final Person person = app.getViewModel().getSelectedPerson();
        final Portrait portrait = app.getViewModel().getSelectedPortrait();

        if(eventDialog == null) {
            eventDialog = new MovePortraitDialog(app);
        }
        eventDialog.setPerson(person);
        eventDialog.setVisible(true);
        if(eventDialog.isCancelled()) {
            return;
        }
        final GenealogyEntity target = eventDialog.getTarget();
        final EventType eventType = eventDialog.getEventType();

        // A family target selects the person's partner in the fact editor and shows the family
        // view. A FACT event shows the miscellaneous view, and any other case shows the person
        // view. This switch happens before the checks below, so the view changes even if the move
        // is abandoned later.
        if(target instanceof Family) {
            final Family family = (Family)target;
            final Person partner = family.getPartnerOf(person);
            app.getFactEditor().selectPartner(partner);
            app.getTreeView().setKind(SubjectKind.FAMILY);
        } else if(eventType == EventType.FACT) {
            app.getTreeView().setKind(SubjectKind.MISCELLANEOUS);
        } else {
            app.getTreeView().setKind(SubjectKind.PERSON);
        }

        final File portraitFile = fileResolver.getMediaFile(portrait.getMaterial());
        String path = MaterialPaths.getEventBasePath(target, eventType);
        // A base path of "???" stops the move with an informational message that points to the
        // file conventions manual, before any edit begins.
        if(path.equals("???")) {
            MessageDialogs.showInformation(app, Labels.legacyScanPage,
                    ActionType.FILE_CONVENTIONS.getManualItem());
            return;
        }
        final String fileName = MaterialPaths.getEventNamePrefix(target, eventType);
        // The proposed material carries the portrait file so that the confirmation has it. After
        // confirmation the files are cleared, and the file is passed separately to the operation.
        final Material proposedMaterial = new Material(fileName);
        proposedMaterial.addFile(portraitFile);
        final Material material = app.getNavigator().confirmMaterial(proposedMaterial);
        // A null material means the confirmation was declined, so nothing is changed.
        if(material == null) {
            return;
        }
        material.clearFiles();

        MaterialOperation.OperationType operationType = MaterialOperation.OperationType.MOVE;
        // Shared material is copied rather than moved, so the other entries that use it keep their
        // file.
        if(MaterialUtils.isShared(app.getGenealogyData(), portrait.getMaterial())) {
            operationType = MaterialOperation.OperationType.COPY;
        }

        final FamilyTreeDocument document = app.getDocument();
        document.beginEdit("Edit|Portrait|MoveToEvent", person, new EnumLabel(eventType));
        final Source source;
        try {
            // Only a FACT target has its path passed through getSafePath. Life-event paths are
            // used exactly as getEventBasePath returned them.
            if(eventType == EventType.FACT) {
                path = app.getFileHandler().getMaterialPaths().getSafePath(path);
            }
            source = materialMover.create(operationType, portraitFile, material, path).execute(document.getMaterials());
        } catch(InvalidInputException ex) {
            MessageDialogs.showWarning(app, ex.getError());
            document.cancelEdit();
            return;
        }
        // A null source counts as a failed move, and the edit is cancelled in the same way.
        if(source == null) {
            MessageDialogs.showError(app, Literals.literal("Msg|FailedToMovePicture"));
            document.cancelEdit();
            return;
        }
        // The portrait is detached only once a source exists. A FACT event gets a new fact, titled
        // with the material category text, that holds the source. Other events have the source set
        // on the target's life event.
        person.removePortrait(portrait);
        if(eventType == EventType.FACT) {
            final Fact fact = new Fact(Messages.getText("Text|Category|Material"), null);
            fact.setSource(source);
            person.addFact(fact);
        } else {
            GenealogyUtil.updateLifeEventSource(target, eventType, source);
        }
        document.endEdit();
    }

}
