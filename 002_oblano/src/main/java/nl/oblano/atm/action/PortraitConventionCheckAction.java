/*
 * Checks whether the selected portrait's material path follows the file convention for the
 * selected person. When it does not, the action offers to move the material so that it does. Other
 * entries that share the same material are taken into account. A result with no error, an invalid
 * path or a mixed group ends with a message only. Only a confirmed deviation in a group that is
 * not mixed leads to a move, and that move happens inside one document edit while the fact
 * editor's updates are blocked.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.material.Material;
import nl.oblano.atm.material.MaterialEntry;
import nl.oblano.atm.material.MaterialGroup;
import nl.oblano.atm.material.MaterialResult;
import nl.oblano.atm.material.MaterialStatus;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.atm.material.PortraitManager;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

public final class PortraitConventionCheckAction extends AppAction {

    private final MainWindow app;

    private final PortraitManager conventionChecker;

    public PortraitConventionCheckAction(final MainWindow app) {
        this.app = app;
        this.conventionChecker = app.getFileHandler().getPortraitManager();
        setName(Literals.literal("Action|Material|ConventionCheck"));
        setActionCommand("PortraitConventionCheckAction");
        setAccelerators(null, app.getSettings().getShortcut("PortraitConventionCheckAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Person person = app.getViewModel().getSelectedPerson();
        final Portrait portrait = app.getViewModel().getSelectedPortrait();
        // The sharing entries are collected once and used both for the evaluation and for the
        // group built below, so both see the same set.
        final List<MaterialEntry> sharedWith =
                MaterialUtils.getSharedWith(app.getGenealogyData(), portrait.getMaterial());
        final MaterialResult result =
                conventionChecker.evaluatePath(person, portrait.getMaterial(), sharedWith);
        if (!result.hasError()) {
            MessageDialogs.showInformation(app, Literals.literal("Msg|ConformsToConvention"));
            return;
        }
        // An invalid path is reported with the result's own message and is never offered for
        // adjustment.
        if (result.isInvalidPath()) {
            MessageDialogs.showWarning(app, result.message());
            return;
        }

        final MaterialGroup group = new MaterialGroup(portrait.getMaterial(), sharedWith);
        final MaterialStatus status = conventionChecker.getMaterialStatus(group);
        String msg = result.toString();
        // A status other than NORMAL is appended to the description: the result text, then " & ",
        // then the status text.
        if (status != MaterialStatus.NORMAL) {
            msg += " & " + Messages.getText(status);
        }
        // A mixed group cannot be adjusted, so the user only sees a warning that includes the
        // description.
        if (group.isMixed()) {
            MessageDialogs.showWarning(app, new MessageKey("Msg|DeviationNotAdjustable", msg));
            return;
        }

        if (!MessageDialogs.confirm(app, new MessageKey("Confirm|AdjustToConvention", msg))) {
            return;
        }

        // Editor updates are blocked before beginEdit and released after endEdit. The move runs
        // between them, so all its changes belong to this single edit.
        app.getFactEditor().setUpdatesBlocked(true);
        final FamilyTreeDocument document = app.getDocument();
        document.beginEdit("Edit|Portrait|Rename", person);

        final Object actionResult = conventionChecker.moveMaterial(group, document.getMaterials());
        document.endEdit();
        app.getFactEditor().setUpdatesBlocked(false);

        // Only a Translatable result is shown. Any other result is ignored.
        if (actionResult instanceof Translatable) {
            MessageDialogs.showInformation(app, (Translatable)actionResult);
        }
    }

}
