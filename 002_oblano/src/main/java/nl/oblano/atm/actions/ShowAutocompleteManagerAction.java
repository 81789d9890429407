/*
 * Shows, in one message on Shift+F7, whether autocomplete is enabled. For each of four service
 * types, it also lists the values held by the autocomplete service, followed by the stored field
 * values of the matching field type. Everything is read through the main window's file handler
 * when the action runs, so the text reflects the state at that moment.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.messages.PlainText;

public final class ShowAutocompleteManagerAction extends MessageAction {

    /**
     * Fixed shortcut. The constructor also adds whatever shortcut the settings store under the
     * action command name.
     */
    private static final KeyStroke shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.SHIFT_DOWN_MASK);

    private final MainWindow application;

    public ShowAutocompleteManagerAction(final MainWindow application) {
        super(application);
        this.application = application;
        setName(new PlainText("Show Autocomplete Manager"));
        setActionCommand("ShowAutocompleteManagerAction");
        setAccelerators(shortcut, application.getSettings().getShortcut("ShowAutocompleteManagerAction"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only these four types are reported; each one has a field type of the same name, mapped
        // below.
        ServiceType[] serviceTypes = new ServiceType[] {
                ServiceType.GIVEN_NAME,
                ServiceType.SURNAME,
                ServiceType.PLACE,
                ServiceType.SOURCE
        };

        StringBuilder info = new StringBuilder();
        info.append("Autocomplete Manager is enabled: ");
        info.append(application.getFileHandler().getAutocompleteServices().isAutocompleteEnabled());
        info.append("\n\n");
        for (ServiceType t: serviceTypes) {
            info.append("---------------------------------------------------\n");
            info.append("Service type ");
            info.append(t);
            info.append(":\n");
            for (String s: application.getFileHandler().getAutocompleteServices().getService(t).getValues()) {
                info.append(s).append("\n");
            }
            info.append("\n");
            // Maps each service type to the field type of the same name; null would remain only
            // for a type outside the four listed above.
            FieldType type = null;
            if (t == ServiceType.GIVEN_NAME)
                type = FieldType.GIVEN_NAME;
            else if (t == ServiceType.SURNAME)
                type = FieldType.SURNAME;
            else if (t == ServiceType.PLACE)
                type = FieldType.PLACE;
            else if (t == ServiceType.SOURCE)
                type = FieldType.SOURCE;
            info.append("Field type ");
            info.append(type);
            info.append(":\n");
            // Field values come from a separate store on the file handler, and they are printed
            // right after the service values for the same kind of field.
            for (String s: application.getFileHandler().getFieldValues().getFieldValues(type)) {
                info.append(s).append("\n");
            }
            info.append("\n");
        }

        showMessage(new PlainText("Information"), info.toString());
    }

}
