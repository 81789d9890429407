/*
 * Builds a plain-text report of the autocomplete state and shows it in a non-modal info window
 * when triggered. The report starts with whether the autocomplete manager is enabled. For each of
 * four service types it then lists the entries held by that service, followed by the entries the
 * field autocomplete holds for the matching field type. The text goes to InfoAction.showInfo,
 * which keeps one dialog per action and replaces its title and text on each run.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.text.RawText;

/**
 * Action for showing the autocomplete manager information.
 */
public final class AutocompleteManagerAction extends InfoAction {

	/**
	 * Default shortcut is Shift+F7; the constructor also registers any shortcut the options store
	 * under the action command.
	 */
	private static final KeyStroke AUTOCOMPLETE_KEY =
			KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.SHIFT_DOWN_MASK);

	private final MainWindow app;

	public AutocompleteManagerAction(final MainWindow app) {

		super(app);
		this.app = app;

		setName(new RawText("Show Autocomplete Manager"));

		setActionCommand("ShowAutocompleteManagerAction");
		setAccelerators(AUTOCOMPLETE_KEY, app.getOptions().getShortcut("ShowAutocompleteManagerAction"));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		// Only these four types are reported, and each has a branch in the mapping below, so
		// fieldType is never left null in this loop.
		final ServiceType[] serviceTypes = new ServiceType[] {
				ServiceType.GIVEN_NAME,
				ServiceType.SURNAME,
				ServiceType.PLACE,
				ServiceType.SOURCE};

		final StringBuilder sb = new StringBuilder();

		sb.append("Autocomplete Manager is enabled: ").append(app.getFamilyTreeController().getAutocompleteManager().isEnabled()).append("\n\n");

		for (final ServiceType serviceType : serviceTypes) {

			sb.append("---------------------------------------------------\n");
			sb.append("Service type ").append(serviceType).append(":\n");
			for (final String entry : app.getFamilyTreeController().getAutocompleteManager()
					.getService(serviceType)
					.getEntries()) {
				sb.append(entry).append("\n");
			}
			sb.append("\n");

			FieldType fieldType = null;
			if (ServiceType.GIVEN_NAME == serviceType) {
				fieldType = FieldType.GIVEN_NAME;
			} else if (ServiceType.SURNAME == serviceType) {
				fieldType = FieldType.SURNAME;
			} else if (ServiceType.PLACE == serviceType) {
				fieldType = FieldType.PLACE;
			} else if (ServiceType.SOURCE == serviceType) {
				fieldType = FieldType.SOURCE;
			}
			sb.append("Field type ").append(fieldType).append(":\n");
			for (final String entry : app.getFamilyTreeController().getFieldAutocomplete().getEntries(fieldType)) {
				sb.append(entry).append("\n");
			}
			sb.append("\n");
		}

		showInfo(new RawText("Information"), sb.toString());
	}

}
