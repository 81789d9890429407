/*
 * Checks the material files of a source field against the file naming convention and, after the
 * user confirms, adjusts them to fit. actionPerformed gathers the selected person or family, the
 * life event that matches the field's event type and the material entries for the source's files.
 * It then asks MaterialPaths for the needed changes and the group status. It stops with a message
 * when nothing differs, when the path is invalid or when the status rules out an adjustment. The
 * adjustment runs inside a beginEdit/endEdit pair on the document. updateState enables the action
 * only while the family tree is locked and the field's source has material.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.text.JTextComponent;

import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.SourceReferenceField;
import nl.oblano.atm.material.EventMaterial;
import nl.oblano.atm.material.MaterialEntry;
import nl.oblano.atm.material.MaterialGroup;
import nl.oblano.atm.material.MaterialKind;
import nl.oblano.atm.material.MaterialPaths;
import nl.oblano.atm.material.MaterialResult;
import nl.oblano.atm.material.MaterialStatus;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

public final class AdjustToConventionAction extends TextComponentAction {

    private final MainWindow window;
    private final SourceReferenceField sourceView;
    /**
     * Taken from the window's file handler at construction and used both for checking and for
     * adjusting.
     */
    private final MaterialPaths conventionChecker;

    public AdjustToConventionAction(final MainWindow window,
                                    final SourceReferenceField sourceView) {
        this.window = window;
        this.sourceView = sourceView;
        this.conventionChecker = window.getFileHandler().getMaterialPaths();
        setName(Literals.literal("Action|Material|ConventionCheck"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        // Get the source materials
        final SourceMaterial sourceMaterial = sourceView.getSource().getSourceMaterial();
        final EventType eventType = sourceView.getEventType();
        final GenealogyEntity modelItem;
        // Personal event types belong to the selected person and the others to the selected
        // family; getEvent casts according to the same split.
        if (eventType.isPersonal()) {
            modelItem = window.getViewModel().getSelectedPerson();
        } else {
            modelItem = window.getViewModel().getSelectedFamily();
        }
        final List<MaterialEntry> sourceMaterials = MaterialUtils.filterByMaterials(
                window.getGenealogyData(), sourceMaterial.getFiles());
        // For FACT, getEvent returns null, so the event material carries no life event.
        final EventMaterial eventMaterial = new EventMaterial(modelItem, getEvent(modelItem, eventType));

        // Check which changes must be made to obtain a material that conforms to the convention
        final MaterialResult result = conventionChecker.getMaterialChanges(
                modelItem, eventMaterial, sourceMaterials);
        // No error means the files already conform, so only an information message appears; an
        // invalid path is shown as a warning, and in both cases nothing is changed.
        if (!result.hasError()) {
            MessageDialogs.showInformation(window, Literals.literal("Msg|ConformsToConvention"));
            return;
        } else if (result.isInvalidPath()) {
            MessageDialogs.showWarning(window, result.message());
            return;
        }
        final MaterialGroup materialGroup = new MaterialGroup(eventMaterial, sourceMaterials);
        final MaterialStatus materialStatus = conventionChecker.getMaterialStatus(materialGroup);

        // Get a short description of the difference between the material to be renamed and the convention
        boolean adjustable = true;
        String shortMessage = result.toString();
        // MISSING and MIXED groups cannot be adjusted; any other status leaves adjustable true.
        switch (materialStatus) {
            case MISSING -> adjustable = false;
            case MIXED -> adjustable = false;
            default -> { }
        }
        // Any status other than NORMAL is appended to the summary; for example, result text R with
        // status MIXED gives "R & " followed by the MIXED text.
        if (materialStatus != MaterialStatus.NORMAL) {
            shortMessage += " & " + Messages.getText(materialStatus);
        }

        if (!adjustable) {
            MessageDialogs.showWarning(window, new MessageKey("Msg|DeviationNotAdjustable", shortMessage));
            return;
        }

        // Ask whether the deviation should be repaired
        if (!MessageDialogs.confirm(
                window, new MessageKey("Confirm|AdjustToConvention", shortMessage))) {
            return;
        }

        // The undo mark is opened before adjustToConvention, so the changes it makes to the
        // document's materials form one edit.
        final FamilyTreeDocument document = window.getDocument();
        document.beginEdit("Edit|AdjustToConvention");

        // Try to make the necessary changes
        final MaterialKind materialKind = result.problemType();
        final Object o = conventionChecker.adjustToConvention(
                materialGroup, materialKind, document.getMaterials());
        // The edit is committed whatever adjustToConvention returned; only a Translatable result
        // is shown to the user.
        document.endEdit();

        // Check the outcome
        if (o instanceof Translatable message) {
            MessageDialogs.showInformation(window, message);
        }

    }

    @Override
    public boolean isAlwaysEnabled() {
        return false;
    }

    @Override
    public void updateState(final JTextComponent textComponent) {
        // A null source disables the action before hasMaterial is evaluated, thanks to
        // short-circuit evaluation.
        setEnabled(window.isFamilyTreeLocked() &&
                sourceView.getSource() != null && sourceView.getSource().hasMaterial());
    }

    /**
     * Maps an event type to the matching life event of the given entity. The cast assumes
     * annotatable is a Person for birth, baptism, death and burial, and a Family for relationship,
     * marriage banns and divorce. FACT has no life event here and yields null.
     */
    private static LifeEvent getEvent(final GenealogyEntity annotatable, final EventType eventType) {
        LifeEvent genealogyItem = null;
        switch (eventType) {
            case BIRTH:
                genealogyItem = ((Person)annotatable).getBirth();
                break;
            case BAPTISM:
                genealogyItem = ((Person)annotatable).getBaptism();
                break;
            case DEATH:
                genealogyItem = ((Person)annotatable).getDeath();
                break;
            case BURIAL:
                genealogyItem = ((Person)annotatable).getBurial();
                break;
            case RELATIONSHIP:
                genealogyItem = ((Family)annotatable).getRelationship();
                break;
            case MARRIAGE_BANNS:
                genealogyItem = ((Family)annotatable).getMarriageBanns();
                break;
            case DIVORCE:
                genealogyItem = ((Family)annotatable).getDivorce();
                break;
            case FACT:
                break;
        }
        return genealogyItem;
    }

}
