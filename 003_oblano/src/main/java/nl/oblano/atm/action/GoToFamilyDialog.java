/*
 * Asks for a family id and, on OK, selects a partner of the matching family in the main window.
 * The id field gets focus when the dialog is first focused. accept scans all families for the
 * first one with that id and picks whom to select from its partners. If nothing was selected, a
 * "Not found" message is shown and the dialog stays up for another try; otherwise the dialog is
 * hidden.
 */
package nl.oblano.atm.action;

import java.awt.BorderLayout;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.component.ButtonBar;
import nl.oblano.application.gui.component.ChooserPanelBase;
import nl.oblano.application.gui.component.IdField;
import nl.oblano.application.gui.component.Label;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.MaterialCategory;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.dialogs.BaseDialog;
import nl.oblano.text.RawText;
import nl.oblano.text.TextKeys;

/**
 * Dialog for going to a family by its id.
 */
public final class GoToFamilyDialog extends BaseDialog {

	private static final Dimension MIN_SIZE = new Dimension(250, 100);

	private final IdInputPanel panel;

	/**
	 * Creates a new dialog.
	 * @param atmWindow The main window.
	 */
	public GoToFamilyDialog(final MainWindow atmWindow) {

		super(atmWindow);
		setTitleSource(new RawText("Go to family"));

		setResizable(false);
		setMinimumSize(MIN_SIZE);

		this.panel = new IdInputPanel();

		final ButtonBar buttonBar =
				new ButtonBar(getOkButton(), getCancelButton());

		add(panel, BorderLayout.CENTER);
		add(buttonBar, BorderLayout.SOUTH);
	}

	@Override
	protected void onFirstFocus() {
		panel.focusIdField();
	}

	@Override
	protected void accept() {

		final Integer id = panel.getId();
		boolean familyFound = false;

		// The scan is linear, and the break stops it at the first family with the id even when no
		// partner branch matched, which then reports Not found.
		for (final Family family : getAtmWindow().getGenealogyData().getFamilies()) {
			if (family.getId() == id) {
				// With two partners, the husband is selected with the family as material category;
				// otherwise the husband, or failing that the wife, is selected without a category.
				if (family.getPartners().size() == 2) {
					getAtmWindow().selectPerson(family.getHusband(), new MaterialCategory(family));
					familyFound = true;
				} else if (family.getHusband() != null) {
					getAtmWindow().selectPerson(family.getHusband());
					familyFound = true;
				} else if (family.getWife() != null) {
					getAtmWindow().selectPerson(family.getWife());
					familyFound = true;
				}
				break;
			}
		}

		if (!familyFound) {
			Dialogs.showInformation(this, new RawText("Not found"));
		} else {
			setVisible(false);
		}
	}



	/**
	 * Panel for entering the family id.
	 */
	private static class IdInputPanel extends ChooserPanelBase {

		private final IdField idField;

		IdInputPanel() {

			this.idField = new IdField(7);

			setLayout(new MigLayout("insets 10 0 10 0, gapx 10!"));

			add(new Label(TextKeys.keyOf("Field|IdNumber")));
			add(idField);
		}

		public void focusIdField() {
			idField.requestFocusInWindow();
		}

		public Integer getId() {
			return idField.getValue();
		}

	}

}
