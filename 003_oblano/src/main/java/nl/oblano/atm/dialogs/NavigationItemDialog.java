/*
 * Lets the user define one navigation entry: a name plus one of six target types (a menu, a
 * standard page, a user page, or an ancestor tree, descendant tree or genealogy of a chosen
 * person). show loads an existing item, or none, into the inner panel and clears the result. The
 * panel lays out one radio button per type, each with its own select button and read-only field.
 * The select buttons open a shared chooser whose pick is stored in a per-type field. OK calls
 * buildItem, which either returns a new item kept for getItem or throws an AppException that is
 * shown as a warning while the dialog stays open.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.ActionButton;
import nl.oblano.application.gui.components.BasePanel;
import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.CheckBox;
import nl.oblano.application.gui.components.ChooserPanelBase;
import nl.oblano.application.gui.components.EnumComboBox;
import nl.oblano.application.gui.components.EnumRadioButton;
import nl.oblano.application.gui.components.Label;
import nl.oblano.application.gui.components.TextField;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.ReportType;
import nl.oblano.atm.html.NavigationBuilder;
import nl.oblano.atm.text.ManagedMessage;
import nl.oblano.exception.AppException;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.RawText;
import nl.oblano.text.TextKeys;

/**
 * Dialog for adding or editing navigation items.
 */
public final class NavigationItemDialog
    extends BaseDialog {

    /**
     * Holds all input widgets and the per-type selections. It is built once and reloaded by
     * setItem on every showing.
     */
    private final NavigationItemPanel panel;

    /**
     * Result of the last successful OK; null after a cancel or before any accept.
     */
    private NavigationItem selectedItem;

    public NavigationItemDialog(final MainWindow parent) {
        super(parent);
        this.setTitleSource(TextKeys.keyOf("Title|MenuItem"));
        this.setResizable(false);
        this.panel = new NavigationItemPanel(parent);
        final ButtonBar buttonBar = new ButtonBar(
                this.getOkButton(), this.getCancelButton());
        this.add(this.panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
        // Uses the navigation check kind id as the placement key passed to the base dialog.
        this.setPlacement(CheckKind.NAVIGATION.getId());
    }

    /**
     * Returns the navigation item that is added in this dialog.
     * @return the navigation item that is added in this dialog
     */
    public NavigationItem getItem() {
        return this.selectedItem;
    }

    /**
     * Shows this window.
     * @param navigationItem if not null, the navigation item will be edited
     * @param menuAllowed true if the show content option of a menu can be enabled
     */
    public void show(final NavigationItem navigationItem,
                     final boolean menuAllowed) {
        this.panel.setItem(navigationItem, menuAllowed);
        // Cleared on every showing. Only accept assigns it, after a successful build, so getItem
        // returns null unless this showing ended through a valid OK.
        this.selectedItem = null;
        this.setVisible(true);
    }

    @Override
    protected void accept() {
        try {
            // buildItem validates first, so selectedItem is only assigned when a complete item
            // could be built.
            this.selectedItem = this.panel.buildItem();
        } catch (final AppException ex) {
            Dialogs.showWarning(this, new RawText(ex.getMessage()));
            // Returning without hiding keeps the dialog open, so the user can correct the input
            // named in the warning and press OK again.
            return;
        }
        this.setVisible(false);
    }

    /**
     * The panel for the navigation item gui component.
     */
    private static class NavigationItemPanel
        extends ChooserPanelBase {

        /**
         * Supplies the radio buttons laid out in the constructor; its selected value drives
         * enabling, field texts and the branch taken in buildItem.
         */
        private final EnumComboBox<NavigationItem.Type> typeBox;
        private final TextField nameField;
        private final CheckBox showContentBox;
        private final TextField pageField;
        private final TextField userPageField;
        private final TextField ancestorField;
        private final TextField descendantField;
        private final TextField genealogyField;
        private final ActionButton selectPageButton;
        private final ActionButton selectUserPageButton;
        private final ActionButton selectAncestorButton;
        private final ActionButton selectDescendantButton;
        private final ActionButton selectGenealogyButton;

        private final MainWindow app;

        /**
         * One selection per target type, kept apart so that switching radio buttons within one
         * showing does not lose an earlier pick; setItem resets all five to null.
         */
        private String selectedPage;
        private String selectedUserPage;
        private Person selectedAncestor;
        private Person selectedDescendant;
        private Person selectedGenealogy;
        /**
         * Set by setItem; the show-content checkbox can only be enabled when this is true and the
         * type is MENU.
         */
        boolean menuAllowed;

        /**
         * Item being edited, or null for a new one; buildItem reads it to carry the children of an
         * edited menu over to the rebuilt menu.
         */
        private NavigationItem currentItem;

        NavigationItemPanel(final MainWindow app) {
            this.app = app;
            this.nameField = new TextField(app, 15);
            this.typeBox = new EnumComboBox<>(NavigationItem.Type.class.getEnumConstants());
            // One listener instance serves all five select buttons and tells them apart by event
            // source.
            final PageSelectListener listener = new PageSelectListener();
            this.showContentBox = new CheckBox(TextKeys.keyOf("Field|ShowContentOnPage"));
            // Starts disabled; updateEnabled turns it on only for a MENU selection when menus are
            // allowed.
            this.showContentBox.setEnabled(false);
            this.selectPageButton = new ActionButton(TextKeys.keyOf("Button|SelectPage"));
            this.selectPageButton.addActionListener(listener);
            this.pageField = new TextField(40);
            // The target fields are read-only, so their text only ever comes from a chooser pick
            // via setPage, setPerson or updateTexts.
            this.pageField.setEditable(false);
            this.selectUserPageButton = new ActionButton(TextKeys.keyOf("Button|SelectPage"));
            this.selectUserPageButton.addActionListener(listener);
            this.userPageField = new TextField(40);
            this.userPageField.setEditable(false);
            this.selectAncestorButton = new ActionButton(TextKeys.keyOf("Button|SelectProband"));
            this.selectAncestorButton.addActionListener(listener);
            this.ancestorField = new TextField(40);
            this.ancestorField.setEditable(false);
            this.selectDescendantButton = new ActionButton(TextKeys.keyOf("Button|SelectProband"));
            this.selectDescendantButton.addActionListener(listener);
            this.descendantField = new TextField(40);
            this.descendantField.setEditable(false);
            this.selectGenealogyButton = new ActionButton(TextKeys.keyOf("Button|SelectProband"));
            this.selectGenealogyButton.addActionListener(listener);
            this.genealogyField = new TextField(40);
            this.genealogyField.setEditable(false);
            // Inner grid of three columns per row: radio button, select button, target field.
            final BasePanel inputPanel = new BasePanel(new MigLayout("insets 0, gapx 10!, gapy 2!"));
            final RefreshListener refreshListener = new RefreshListener();
            // Each radio also refreshes enabled state and texts when clicked. The MENU row puts
            // the checkbox across the last two columns instead of a button and field.
            for (final EnumRadioButton<NavigationItem.Type> radio: this.typeBox.getButtons()) {
                radio.addActionListener(refreshListener);
                switch (radio.getValue()) {
                    case MENU -> {
                        inputPanel.add(radio);
                        inputPanel.add(this.showContentBox, "spanx 2, wrap");
                    }
                    case STANDARD_PAGE -> {
                        inputPanel.add(radio);
                        inputPanel.add(this.selectPageButton, "growx");
                        inputPanel.add(this.pageField, "wrap");
                    }
                    case USER_PAGE -> {
                        inputPanel.add(radio);
                        inputPanel.add(this.selectUserPageButton, "growx,");
                        inputPanel.add(this.userPageField, "wrap");
                    }
                    case ANCESTOR_TREE -> {
                        inputPanel.add(radio);
                        inputPanel.add(this.selectAncestorButton, "growx,");
                        inputPanel.add(this.ancestorField, "wrap");
                    }
                    case DESCENDANT_TREE -> {
                        inputPanel.add(radio);
                        inputPanel.add(this.selectDescendantButton, "growx,");
                        inputPanel.add(this.descendantField, "wrap");
                    }
                    case GENEALOGY -> {
                        inputPanel.add(radio);
                        inputPanel.add(this.selectGenealogyButton, "growx,");
                        inputPanel.add(this.genealogyField, "wrap");
                    }
                }
            }
            this.setLayout(new MigLayout("insets 0, gapx 10, gapy 2"));
            this.add(new Label(TextKeys.keyOf("Field|Name")));
            this.add(this.nameField, "growx, wrap");
            this.add(new Label(TextKeys.keyOf("Field|Type")), "aligny top");
            // The type label is top-aligned so it lines up with the first radio row rather than
            // the middle of the inner panel.
            this.add(inputPanel, " wrap");
        }

        /**
         * Order matters. Selections are cleared first so nothing from a previous showing survives.
         * Name and type are set before setPage or setPerson because those route the value by the
         * selected type and only auto-fill the name when it is empty. updateTexts runs last to
         * redraw every target field from the restored selections.
         */
        public void setItem(final NavigationItem item, final boolean allowMenu) {
            this.currentItem = item;
            this.menuAllowed = allowMenu;
            this.selectedPage = null;
            this.selectedUserPage = null;
            this.selectedAncestor = null;
            this.selectedDescendant = null;
            this.selectedGenealogy = null;
            if (item != null) {
                this.nameField.setText(item.getName());
                this.showContentBox.setSelected(item.isContentShown());
                this.typeBox.setSelectedValue(item.getType());
                this.updateEnabled();
                // MENU has no case here: a menu has no page or person to restore.
                switch (item.getType()) {
                    case STANDARD_PAGE, USER_PAGE -> this.setPage(item.getPage());
                    // The person is looked up again by the stored id in the current genealogy
                    // data.
                    case ANCESTOR_TREE, DESCENDANT_TREE, GENEALOGY ->
                        this.setPerson(this.app.getGenealogyData().getPerson(item.getPersonId()));
                }
            } else {
                this.nameField.setText(null);
                this.showContentBox.setSelected(false);
                // With no type selected, updateEnabled disables every select button and the
                // checkbox, and updateTexts empties all fields.
                this.typeBox.clearSelection();
                this.updateEnabled();
            }
            this.updateTexts();
        }

        /**
         * Checks name, then type, then the selection of the chosen type, throwing an AppException
         * with a "not specified" message for the first one missing. Page types store the chosen
         * path; tree and genealogy types store only the person's id.
         */
        public NavigationItem buildItem()
                throws AppException {

            final String name = this.nameField.getInputText();
            final NavigationItem.Type type = this.typeBox.getSelectedValue();

            // check validity
            if (name.isEmpty()) throw new AppException(
                    new KeyedMessage("Msg|NotSpecified", Messages.translate("Field|Name")));
            if (type == null) throw new AppException(
                    new KeyedMessage("Msg|NotSpecified", Messages.translate("Field|Type")));
            // Each non-menu type needs its own selection. A missing selection throws, and accept
            // shows the message and keeps the dialog open.
            switch (type) {
                case MENU -> {
                    final List<NavigationItem> subItems = new ArrayList<>();
                    // Children are carried over only when a menu is edited as a menu. Example: a
                    // new menu, or a standard page changed into a menu, starts with an empty child
                    // list.
                    if (this.currentItem != null && this.currentItem.getType() == NavigationItem.Type.MENU) {
                        subItems.addAll(this.currentItem.getChildren());
                    }
                    // The checkbox state is reliable here because updateTexts forces it off
                    // whenever the type is not MENU.
                    return new NavigationItem(name, this.showContentBox.isSelected(), subItems);
                }
                case STANDARD_PAGE -> {
                    if (this.selectedPage == null) throw new AppException(
                            new KeyedMessage("Msg|NotSpecified", Messages.translateEnum(NavigationItem.Type.STANDARD_PAGE)));
                    return new NavigationItem(type, name, this.selectedPage);
                }
                case USER_PAGE -> {
                    if (this.selectedUserPage == null) throw new AppException(
                            new KeyedMessage("Msg|NotSpecified", Messages.translateEnum(NavigationItem.Type.USER_PAGE)));
                    return new NavigationItem(type, name, this.selectedUserPage);
                }
                case ANCESTOR_TREE -> {
                    if (this.selectedAncestor == null) throw new AppException(
                            new KeyedMessage("Msg|NotSpecified", new EnumLabel<>(Person.Option.PROBAND_ANCESTOR_TREE)));
                    return new NavigationItem(type, name, this.selectedAncestor.getId());
                }
                case DESCENDANT_TREE -> {
                    if (this.selectedDescendant == null) throw new AppException(
                            new KeyedMessage("Msg|NotSpecified", new EnumLabel<>(Person.Option.PROBAND_DESCENDANT_TREE)));
                    return new NavigationItem(type, name, this.selectedDescendant.getId());
                }
                case GENEALOGY -> {
                    if (this.selectedGenealogy == null) throw new AppException(
                            new KeyedMessage("Msg|NotSpecified", new EnumLabel<>(Person.Option.PROBAND_GENEALOGY)));
                    return new NavigationItem(type, name, this.selectedGenealogy.getId());
                }
                default -> {
                    return null;
                }
            }
        }

        /**
         * At most one select button is enabled, the one matching the selected type; with no type
         * selected all are disabled.
         */
        public void updateEnabled() {
            final NavigationItem.Type type = this.typeBox.getSelectedValue();
            this.showContentBox.setEnabled(type == NavigationItem.Type.MENU && this.menuAllowed);
            this.selectPageButton.setEnabled(type == NavigationItem.Type.STANDARD_PAGE);
            this.selectUserPageButton.setEnabled(type == NavigationItem.Type.USER_PAGE);
            this.selectAncestorButton.setEnabled(type == NavigationItem.Type.ANCESTOR_TREE);
            this.selectDescendantButton.setEnabled(type == NavigationItem.Type.DESCENDANT_TREE);
            this.selectGenealogyButton.setEnabled(type == NavigationItem.Type.GENEALOGY);
        }

        /**
         * Clears the checkbox and the fields of every type not selected. The selected type's field
         * is rebuilt from its stored selection, so a page picked earlier in this showing reappears
         * when the user returns to its radio button.
         */
        public void updateTexts() {
            final NavigationItem.Type type = this.typeBox.getSelectedValue();
            if (type != NavigationItem.Type.MENU) {
                this.showContentBox.setSelected(false);
            }
            if (type != NavigationItem.Type.STANDARD_PAGE) {
                this.pageField.setText(null);
            } else {
                this.pageField.setText(this.getDisplayText(NavigationItem.Type.STANDARD_PAGE));
            }
            if (type != NavigationItem.Type.USER_PAGE) {
                this.userPageField.setText(null);
            } else {
                this.userPageField.setText(this.getDisplayText(NavigationItem.Type.USER_PAGE));
            }
            if (type != NavigationItem.Type.ANCESTOR_TREE) {
                this.ancestorField.setText(null);
            } else {
                this.ancestorField.setText(this.getDisplayText(NavigationItem.Type.ANCESTOR_TREE));
            }
            if (type != NavigationItem.Type.DESCENDANT_TREE) {
                this.descendantField.setText(null);
            } else {
                this.descendantField.setText(this.getDisplayText(NavigationItem.Type.DESCENDANT_TREE));
            }
            if (type != NavigationItem.Type.GENEALOGY) {
                this.genealogyField.setText(null);
            } else {
                this.genealogyField.setText(this.getDisplayText(NavigationItem.Type.GENEALOGY));
            }
        }

        /**
         * The page goes into the page or user-page selection according to the selected type. With
         * any other type it is not stored, though the name may still be filled.
         */
        public void setPage(final String page) {
            final NavigationItem.Type type = this.typeBox.getSelectedValue();
            if (type == NavigationItem.Type.STANDARD_PAGE) {
                this.selectedPage = page;
                this.pageField.setText(page);
            } else if (type == NavigationItem.Type.USER_PAGE) {
                this.selectedUserPage = page;
                this.userPageField.setText(page);
            }
            // Default name is the file name without its last extension. Example:
            // "pages/family.html" gives "family", and "index.tar.gz" gives "index.tar"; a name
            // without a dot is used whole.
            if (this.nameField.getInputText().isEmpty()) {
                String name = new File(page).getName();
                final int pos = name.lastIndexOf(".");
                if (pos != -1) {
                    name = name.substring(0, pos);
                }
                this.nameField.setText(name);
            }
        }

        /**
         * ANCESTOR_TREE and DESCENDANT_TREE have their own branches; any other selected type, in
         * practice GENEALOGY, lands in the final branch.
         */
        public void setPerson(final Person person) {
            final NavigationItem.Type type = this.typeBox.getSelectedValue();
            if (type == NavigationItem.Type.ANCESTOR_TREE) {
                this.selectedAncestor = person;
                this.ancestorField.setText(this.getDisplayText(type));
            } else if (type == NavigationItem.Type.DESCENDANT_TREE) {
                this.selectedDescendant = person;
                this.descendantField.setText(this.getDisplayText(type));
            } else {
                this.selectedGenealogy = person;
                this.genealogyField.setText(this.getDisplayText(type));
            }
            // An empty name defaults to the person's display string; a name the user already typed
            // is kept.
            if (this.nameField.getInputText().isEmpty()) {
                this.nameField.setText(person.toString());
            }
        }

        /**
         * Arrow cases do not fall through, so a type without a selection reaches the final return.
         * Person types render as a titled message around "<name> (ID #12)" for a person with id
         * 12. MENU and no-selection cases give an empty string.
         */
        private String getDisplayText(final NavigationItem.Type type) {
            switch (type) {
                case STANDARD_PAGE -> {
                    if (this.selectedPage != null) {
                        return this.selectedPage;
                    }
                }
                case USER_PAGE -> {
                    if (this.selectedUserPage != null) {
                        return this.selectedUserPage;
                    }
                }
                case ANCESTOR_TREE -> {
                    if (this.selectedAncestor != null) {
                        final String personName = this.selectedAncestor.toString() + " (ID #" + this.selectedAncestor.getId() + ")";
                        return new ManagedMessage("Title|AncestorTreeOf", personName).toString();
                    }
                }
                case DESCENDANT_TREE -> {
                    if (this.selectedDescendant != null) {
                        final String personName = this.selectedDescendant.toString() + " (ID #" + this.selectedDescendant.getId() + ")";
                        return new ManagedMessage("Title|DescendantTreeOf", personName).toString();
                    }
                }
                case GENEALOGY -> {
                    if (this.selectedGenealogy != null) {
                        final String personName = this.selectedGenealogy.toString() + " (ID #" + this.selectedGenealogy.getId() + ")";
                        return new ManagedMessage("Title|GenealogyOf", personName).toString();
                    }
                }
            }
            return "";
        }

        /**
         * The chooser dialog is created on first use and reused for both page and person picks;
         * its title and item list are replaced before each showing.
         */
        private class PageSelectListener implements ActionListener {

            private NavigationContentDialog dialog;

            @Override
            @SuppressWarnings("unchecked")
            public void actionPerformed(final ActionEvent e) {
                if (e.getSource() == NavigationItemPanel.this.selectPageButton
                        || e.getSource() == NavigationItemPanel.this.selectUserPageButton) {
                    final List<String> items;
                    if (e.getSource() == NavigationItemPanel.this.selectPageButton) {
                        // The raw cast treats the returned paths as the string list the chooser
                        // displays and setPage later receives.
                        items = (List) NavigationBuilder.getIndexPagePaths();
                    } else {
                        items = (List) NavigationItemPanel.this.app.getFamilyTreeController().getUserPages().getPagePaths();
                        // With no user pages there is nothing to choose, so a warning naming the
                        // project's user page folder is shown and no chooser opens.
                        if (items.isEmpty()) {
                            Dialogs.showWarning(NavigationItemPanel.this.app,
                                    new KeyedMessage("Msg|NoHtmlPagesIn",
                                            NavigationItemPanel.this.app.getFamilyTreeController().getProject().getUserPageFolder()));
                            return;
                        }
                    }
                    if (this.dialog == null) {
                        this.dialog = new NavigationContentDialog(NavigationItemPanel.this.app);
                    }
                    this.dialog.setTitleSource(TextKeys.keyOf("Title|SelectPage"));
                    this.dialog.setItems(items);
                    this.dialog.setVisible(true);
                    // A cancelled chooser leaves the current selection and name untouched.
                    if (!this.dialog.isCancelled()) {
                        NavigationItemPanel.this.setPage((String) this.dialog.getSelectedItem());
                    }
                } else if (e.getSource() == NavigationItemPanel.this.selectAncestorButton
                        || e.getSource() == NavigationItemPanel.this.selectDescendantButton
                        || e.getSource() == NavigationItemPanel.this.selectGenealogyButton) {
                    // Each button asks the proband index for its own report type; an empty list
                    // produces a warning naming the matching proband option and opens no chooser.
                    final List<Person> probands;
                    if (e.getSource() == NavigationItemPanel.this.selectAncestorButton) {
                        probands = NavigationItemPanel.this.app.getFamilyTreeController().
                                getProbandIndex().getProbands(ReportType.ANCESTOR_TREE);
                        if (probands.isEmpty()) {
                            Dialogs.showWarning(NavigationItemPanel.this.app,
                                    new KeyedMessage("Msg|NoProbandInDatabase",
                                            new EnumLabel<>(Person.Option.PROBAND_ANCESTOR_TREE)));
                            return;
                        }
                    } else if (e.getSource() == NavigationItemPanel.this.selectDescendantButton) {
                        probands = NavigationItemPanel.this.app.getFamilyTreeController().
                                getProbandIndex().getProbands(ReportType.DESCENDANT_TREE);
                        if (probands.isEmpty()) {
                            Dialogs.showWarning(NavigationItemPanel.this.app,
                                    new KeyedMessage("Msg|NoProbandInDatabase",
                                            new EnumLabel<>(Person.Option.PROBAND_DESCENDANT_TREE)));
                            return;
                        }
                    } else {
                        probands = NavigationItemPanel.this.app.getFamilyTreeController().
                                getProbandIndex().getProbands(ReportType.GENEALOGY);
                        if (probands.isEmpty()) {
                            Dialogs.showWarning(NavigationItemPanel.this.app,
                                    new KeyedMessage("Msg|NoProbandInDatabase", new EnumLabel<>(Person.Option.PROBAND_GENEALOGY)));
                            return;
                        }
                    }
                    // Persons are wrapped so the chooser lists them as "name - #id" while the pick
                    // can still be mapped back to the Person.
                    final List<ProbandItem> items = new ArrayList<>();
                    for (final Person person: probands) {
                        items.add(new ProbandItem(person));
                    }
                    if (this.dialog == null) {
                        this.dialog = new NavigationContentDialog(NavigationItemPanel.this.app);
                    }
                    this.dialog.setTitleSource(TextKeys.keyOf("Title|SelectProband"));
                    this.dialog.setItems(items);
                    this.dialog.setVisible(true);
                    if (!this.dialog.isCancelled()) {
                        // The chooser holds only the ProbandItem list just set, so its selection
                        // is cast back to that type.
                        final ProbandItem item = (ProbandItem) this.dialog.getSelectedItem();
                        NavigationItemPanel.this.setPerson(item.getPerson());
                    }
                }
            }
        }

        /**
         * Attached to every radio button: enabled state is updated before the texts so both
         * reflect the newly selected type.
         */
        private class RefreshListener implements ActionListener {
            @Override
            public void actionPerformed(final ActionEvent e) {
                NavigationItemPanel.this.updateEnabled();
                NavigationItemPanel.this.updateTexts();
            }
        }
    }

    /**
     * Display wrapper for a person in the proband chooser; toString gives the list label, for
     * example "<name> - #12".
     */
    private static class ProbandItem {

        private final Person person;

        ProbandItem(final Person person) {
            this.person = person;
        }

        Person getPerson() {
            return this.person;
        }

        @Override
        public String toString() {
            return this.person.toString() + " - #" + this.person.getId();
        }
    }
}
