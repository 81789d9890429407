/*
 * Collects the selected person's close family into one list, passes it to a person-page report,
 * then confirms or shows the error. The list holds, in this order, the person, the person's
 * parents, each partner followed by that partner's parents, and the children.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.reporting.PersonPageReport;
import nl.oblano.messages.PlainText;

public final class FamilyPersonPageAction extends AppAction {

    private final MainWindow app;
    private PersonPageReport familyPageReport;

    public FamilyPersonPageAction(final MainWindow app) {
        super();
        this.app = app;
        setName(new PlainText("Persoonsblad maken voor familie"));
        setActionCommand("PersonPageForFamilyAction");
        setAccelerators(null, app.getSettings().getShortcut("PersonPageForFamilyAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Person proband = app.getViewModel().getSelectedPerson();
        // Nothing happens when no person is selected.
        if (proband == null) return;
        // The report object is created on first use and reused on later calls.
        if (familyPageReport == null) {
            familyPageReport = new PersonPageReport(app);
        }
        final List<Person> persons = new ArrayList<>();
        persons.add(proband);
        for (final Person parent: proband.getParents()) {
            persons.add(parent);
        }
        for (final Person partner: proband.getPartners()) {
            persons.add(partner);
            for (final Person parent: partner.getParents()) {
                persons.add(parent);
            }
        }
        for (final Person child: proband.getChildren()) {
            persons.add(child);
        }
        try {
            // Any exception from page creation is shown in a dialog in place of the confirmation.
            familyPageReport.createPages(persons);
            MessageDialogs.showInformation(app, new PlainText("Persoonsbladen gemaakt"));
        } catch (final Exception ex) {
            MessageDialogs.showException(app, ex);
        }
    }

}
