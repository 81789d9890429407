/*
 * Lets the user create or edit one navigation item, which is a name plus a type that decides what
 * the item points to. show loads the item into the inner panel and clears the previous result.
 * Pressing OK asks the panel to build a new item, and a validation failure keeps the dialog open
 * with a warning. The panel has one radio button per type, each paired with a select button and a
 * read-only field, and choosing a radio button enables only that type's controls and refreshes the
 * fields. Select buttons open a shared chooser for a page path or a person, and each choice is
 * kept per type, so switching types back and forth brings earlier picks back.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.swing.components.ValueCheckBox;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.reporting.NavigationReport;
import nl.oblano.atm.reporting.ReportType;
import nl.oblano.atm.text.TextMessage;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.PlainText;
import nl.oblano.util.AppException;

/**
 * Dialog for editing navigation items.
 */

public final class NavigationItemDialog extends AtmDialog {

    /**
     * Built once in the constructor and reloaded on every show call, so field values and per-type
     * choices last only until the next show.
     */
    private final NavigationItemPanel panel;

    /**
     * Result of the last successful OK. It is reset to null at each show, so it stays null when
     * the user closes the dialog without OK.
     */
    private NavigationItem item;

    public NavigationItemDialog(final AtmDialog parent) {
        super(parent);
        setDialogTitle(Literals.literal("Title|MenuItem"));

        // The panel gets the parent's application, which it uses to look up persons, page lists
        // and the folder named when a page list is empty.
        panel = new NavigationItemPanel(parent.getApp());
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // Sized once to the panel's preferred size and then fixed, which works because every type
        // row is always laid out and only enabled or disabled.
        pack();
        setResizable(false);

        setManualItem(ActionType.REPORTING_NAVIGATION.getManualItem());
    }

    /**
     * Returns a newly built item, not the one passed to show, and returns null unless OK passed
     * validation since the last show.
     */
    public NavigationItem getItem() {
        return item;
    }

    /**
     * menuAllowed only decides whether the show-content-on-page box can be enabled for a MENU
     * item. The panel is loaded before the result is cleared and the dialog shown, so it reflects
     * the given item, or blank fields when item is null.
     */
    public void show(final NavigationItem item, final boolean menuAllowed) {
        panel.load(item, menuAllowed);
        this.item = null;
        setVisible(true);
    }

    @Override
    protected void saveData() {
        // On an invalid entry the AppException message is shown as a warning and the dialog stays
        // visible with item still null; only a successfully built item closes it.
        try {
            item = panel.buildItem();
        } catch(final AppException e) {
            MessageDialogs.showWarning(
                    this, new PlainText(e.getMessage()));
            return;
        }
        setVisible(false);
    }

    /**
     * Editing form whose state is the name field, the selected type, and five remembered choices
     * (two page paths and three persons), one per non-menu type. buildItem reads only the choice
     * that matches the selected type.
     */
    private class NavigationItemPanel extends BorderedPanel {

        private final EnumButtonGroup<NavigationItem.Type> typeSelector;

        private final PopupTextField nameField;

        private final ValueCheckBox showOnPageBox;
        private final PopupTextField pageField;
        private final PopupTextField userPageField;
        private final PopupTextField ancestorTreeField;
        private final PopupTextField descendantTreeField;
        private final PopupTextField genealogyField;

        private final LocalizedButton selectPageButton;
        private final LocalizedButton selectUserPageButton;
        private final LocalizedButton selectAncestorButton;
        private final LocalizedButton selectDescendantButton;
        private final LocalizedButton selectGenealogyButton;

        private final MainWindow application;

        /**
         * Remembered choices, one per type. Only load clears them, so switching to another type
         * and back shows the earlier pick again.
         */
        private String pagePath;
        private String userPagePath;
        private Person ancestorPerson;
        private Person descendantPerson;
        private Person genealogyPerson;

        /**
         * Copied from the show argument on each load and read by updateEnabledState.
         */
        boolean menuAllowed;
        /**
         * The item being edited, kept so that a MENU item rebuilt by buildItem keeps its existing
         * children.
         */
        private NavigationItem currentItem;

        NavigationItemPanel(final MainWindow application) {
            super();
            this.application = application;
            nameField = new PopupTextField(application, 15);
            typeSelector = new EnumButtonGroup<>(NavigationItem.Type.class.getEnumConstants());
            // One listener shared by all five select buttons, which tells them apart by the event
            // source.
            final SelectButtonListener selectButtonListener = new SelectButtonListener();
            showOnPageBox = new ValueCheckBox(Literals.literal("Field|ShowContentOnPage"));
            // Starts disabled; updateEnabledState enables it only for MENU when menuAllowed.
            showOnPageBox.setEnabled(false);
            selectPageButton = new LocalizedButton(Literals.literal("Button|SelectPage"));
            selectPageButton.addActionListener(selectButtonListener);
            pageField = new PopupTextField(40);
            pageField.setEditable(false);
            selectUserPageButton = new LocalizedButton(Literals.literal("Button|SelectPage"));
            selectUserPageButton.addActionListener(selectButtonListener);
            userPageField = new PopupTextField(40);
            userPageField.setEditable(false);
            selectAncestorButton = new LocalizedButton(Literals.literal("Button|SelectProband"));
            selectAncestorButton.addActionListener(selectButtonListener);
            ancestorTreeField = new PopupTextField(40);
            ancestorTreeField.setEditable(false);
            selectDescendantButton = new LocalizedButton(Literals.literal("Button|SelectProband"));
            selectDescendantButton.addActionListener(selectButtonListener);
            descendantTreeField = new PopupTextField(40);
            descendantTreeField.setEditable(false);
            selectGenealogyButton = new LocalizedButton(Literals.literal("Button|SelectProband"));
            selectGenealogyButton.addActionListener(selectButtonListener);
            genealogyField = new PopupTextField(40);
            genealogyField.setEditable(false);

            // Each type gets one row in a nested grid made of a radio button, a select button and
            // a read-only field. The MENU row instead puts the check box across the last two
            // columns.
            final TooltipPanel typePanel = new TooltipPanel(new MigLayout("insets 0, gapx 10!, gapy 2!"));
            // Every radio button refreshes enabled state and field texts when clicked, which keeps
            // only the selected row active.
            final UpdateListener updateListener = new UpdateListener();
            for(final EnumRadioButton<NavigationItem.Type> button: typeSelector.getButtons()) {
                button.addActionListener(updateListener);
                switch(button.getEnumValue()) {
                    case MENU -> {
                        typePanel.add(button);
                        typePanel.add(showOnPageBox, "spanx 2, wrap");
                    }
                    case STANDARD_PAGE -> {
                        typePanel.add(button);
                        typePanel.add(selectPageButton, "growx");
                        typePanel.add(pageField, "wrap");
                    }
                    case USER_PAGE -> {
                        typePanel.add(button);
                        typePanel.add(selectUserPageButton, "growx,");
                        typePanel.add(userPageField, "wrap");
                    }
                    case ANCESTOR_TREE -> {
                        typePanel.add(button);
                        typePanel.add(selectAncestorButton, "growx,");
                        typePanel.add(ancestorTreeField, "wrap");
                    }
                    case DESCENDANT_TREE -> {
                        typePanel.add(button);
                        typePanel.add(selectDescendantButton, "growx,");
                        typePanel.add(descendantTreeField, "wrap");
                    }
                    case GENEALOGY -> {
                        typePanel.add(button);
                        typePanel.add(selectGenealogyButton, "growx,");
                        typePanel.add(genealogyField, "wrap");
                    }
                    default -> {
                    }
                }

            }

            // Two-column outer grid with labels on the left and the name field and type grid on
            // the right. The type label is top-aligned because the type grid is several rows tall.
            setLayout(new MigLayout("insets 0, gapx 10, gapy 2"));
            add(new ValueLabel(Literals.literal("Field|Name")));
            add(nameField, "growx, wrap");
            add(new ValueLabel(Literals.literal("Field|Type")), "aligny top");
            add(typePanel, " wrap");

        }

        /**
         * All five remembered choices are reset first so nothing carries over from the previous
         * item. The type is selected and the enabled state updated before the path or person is
         * restored, because setPagePath and setPerson store into the slot of the selected type.
         * The name is already filled in by then, so their name auto-fill only acts when the item's
         * own name is blank.
         */
        public void load(final NavigationItem item, final boolean allowMenu) {
            currentItem = item;
            menuAllowed = allowMenu;
            pagePath = null;
            userPagePath = null;
            ancestorPerson = null;
            descendantPerson = null;
            genealogyPerson = null;
            if(item != null) {
                nameField.setText(item.getName());
                // For a non-MENU item the value set here is cleared again by updateFieldTexts at
                // the end of load.
                showOnPageBox.setSelected(item.isShowContentOnPage());
                typeSelector.selectValue(item.getType());
                updateEnabledState();
                switch(item.getType()) {
                    case STANDARD_PAGE, USER_PAGE -> setPagePath(item.getPath());
                    case ANCESTOR_TREE, DESCENDANT_TREE, GENEALOGY ->
                            setPerson(application.getGenealogyData().getPerson(item.getPersonId()));
                    default -> {
                    }
                }
            } else {
                nameField.setText(null);
                showOnPageBox.setSelected(false);
                // With no type selected, updateEnabledState disables every select button and the
                // check box.
                typeSelector.clearSelection();
                updateEnabledState();
            }
            updateFieldTexts();
        }

        /**
         * Checks run in a fixed order: name, then type, then the selected type's choice. The first
         * missing one becomes an AppException naming what is missing. Choices made under other
         * types are ignored.
         */
        public NavigationItem buildItem() throws AppException {
            final String name = nameField.getTrimmedText();
            final NavigationItem.Type type = typeSelector.getSelectedValue();
            // The name is trimmed, so a name of only spaces counts as missing.
            if(name.isEmpty()) {
                throw new AppException(new MessageKey("Msg|NotSpecified",
                        Messages.getText("Field|Name")));
            } else if(type == null) {
                throw new AppException(new MessageKey("Msg|NotSpecified",
                        Messages.getText("Field|Type")));
            } else {
                return switch(type) {
                    case MENU -> {
                        final List<NavigationItem> items = new ArrayList<>();
                        // Children are taken over only when the edited item was itself a MENU, so
                        // a page or tree item turned into a menu starts with no children.
                        if(currentItem != null && currentItem.getType() == NavigationItem.Type.MENU) {
                            items.addAll(currentItem.getChildren());
                        }
                        yield new NavigationItem(name, showOnPageBox.isSelected(), items);
                    }
                    case STANDARD_PAGE -> {
                        if(pagePath == null) {
                            throw new AppException(new MessageKey("Msg|NotSpecified",
                                    Messages.getText(NavigationItem.Type.STANDARD_PAGE)));
                        }
                        yield new NavigationItem(type, name, pagePath);
                    }
                    case USER_PAGE -> {
                        if(userPagePath == null) {
                            throw new AppException(new MessageKey("Msg|NotSpecified",
                                    Messages.getText(NavigationItem.Type.USER_PAGE)));
                        }
                        yield new NavigationItem(type, name, userPagePath);
                    }
                    case ANCESTOR_TREE -> {
                        if(ancestorPerson == null) {
                            throw new AppException(new MessageKey("Msg|NotSpecified",
                                    new EnumLabel<>(Person.Option.PROBAND_ANCESTOR_TREE)));
                        }
                        // The item stores only the person's id, and load looks the person up again
                        // by that id.
                        yield new NavigationItem(type, name, ancestorPerson.getId());
                    }
                    case DESCENDANT_TREE -> {
                        if(descendantPerson == null) {
                            throw new AppException(new MessageKey("Msg|NotSpecified",
                                    new EnumLabel<>(Person.Option.PROBAND_DESCENDANT_TREE)));
                        }
                        yield new NavigationItem(type, name, descendantPerson.getId());
                    }
                    case GENEALOGY -> {
                        if(genealogyPerson == null) {
                            throw new AppException(new MessageKey("Msg|NotSpecified",
                                    new EnumLabel<>(Person.Option.PROBAND_GENEALOGY)));
                        }
                        yield new NavigationItem(type, name, genealogyPerson.getId());
                    }
                };
            }
        }

        /**
         * At most one select button is enabled: the one for the selected type, or none when no
         * type is selected. This is what lets setPagePath and setPerson route by the selected
         * type, since a chooser can only be opened for that type. The check box also needs
         * menuAllowed; when it is false, a MENU item keeps its loaded show-on-page value.
         */
        public void updateEnabledState() {
            final NavigationItem.Type type = typeSelector.getSelectedValue();
            showOnPageBox.setEnabled(type == NavigationItem.Type.MENU && menuAllowed);
            selectPageButton.setEnabled(type == NavigationItem.Type.STANDARD_PAGE);
            selectUserPageButton.setEnabled(type == NavigationItem.Type.USER_PAGE);
            selectAncestorButton.setEnabled(type == NavigationItem.Type.ANCESTOR_TREE);
            selectDescendantButton.setEnabled(type == NavigationItem.Type.DESCENDANT_TREE);
            selectGenealogyButton.setEnabled(type == NavigationItem.Type.GENEALOGY);
        }

        /**
         * Blanks the read-only field of every type except the selected one and fills that one from
         * describeType, so only one row shows text. Selecting any type other than MENU also
         * unchecks the show-on-page box, so a MENU item switched to another type and back loses
         * that flag.
         */
        public void updateFieldTexts() {
            final NavigationItem.Type type = typeSelector.getSelectedValue();
            if(type != NavigationItem.Type.MENU) {
                showOnPageBox.setSelected(false);
            }
            if(type != NavigationItem.Type.STANDARD_PAGE) {
                pageField.setText(null);
            } else {
                pageField.setText(describeType(NavigationItem.Type.STANDARD_PAGE));
            }
            if(type != NavigationItem.Type.USER_PAGE) {
                userPageField.setText(null);
            } else {
                userPageField.setText(describeType(NavigationItem.Type.USER_PAGE));
            }
            if(type != NavigationItem.Type.ANCESTOR_TREE) {
                ancestorTreeField.setText(null);
            } else {
                ancestorTreeField.setText(describeType(NavigationItem.Type.ANCESTOR_TREE));
            }
            if(type != NavigationItem.Type.DESCENDANT_TREE) {
                descendantTreeField.setText(null);
            } else {
                descendantTreeField.setText(describeType(NavigationItem.Type.DESCENDANT_TREE));
            }
            if(type != NavigationItem.Type.GENEALOGY) {
                genealogyField.setText(null);
            } else {
                genealogyField.setText(describeType(NavigationItem.Type.GENEALOGY));
            }
        }

        /**
         * Stores the path in the slot of the selected type, or ignores it for any other type, and
         * shows the raw path in that type's field. A blank name is filled from the file name with
         * its last extension removed. For example, pages/family.html gives family and notes.v2.htm
         * gives notes.v2, while a file name without a dot is used whole.
         */
        public void setPagePath(final String path) {
            final NavigationItem.Type type = typeSelector.getSelectedValue();
            if(type == NavigationItem.Type.STANDARD_PAGE) {
                pagePath = path;
                pageField.setText(path);
            } else if(type == NavigationItem.Type.USER_PAGE) {
                userPagePath = path;
                userPageField.setText(path);
            }
            if(nameField.getTrimmedText().isEmpty()) {
                String name = new File(path).getName();
                final int index = name.lastIndexOf(".");
                if(index != -1) {
                    name = name.substring(0, index);
                }
                nameField.setText(name);
            }
        }

        /**
         * Any selected type other than the two tree types stores into the genealogy slot, so this
         * must be called with ANCESTOR_TREE, DESCENDANT_TREE or GENEALOGY selected. A blank name
         * is filled with the person's text form.
         */
        public void setPerson(final Person person) {
            final NavigationItem.Type type = typeSelector.getSelectedValue();
            if(type == NavigationItem.Type.ANCESTOR_TREE) {
                ancestorPerson = person;
                ancestorTreeField.setText(describeType(type));
            } else if(type == NavigationItem.Type.DESCENDANT_TREE) {
                descendantPerson = person;
                descendantTreeField.setText(describeType(type));
            } else {
                genealogyPerson = person;
                genealogyField.setText(describeType(type));
            }
            if(nameField.getTrimmedText().isEmpty()) {
                nameField.setText(person.toString());
            }
        }

        /**
         * Builds the text for a type's read-only field from the remembered choice. Page types show
         * the path itself, tree types show a localized title, and MENU or a missing choice gives
         * an empty string. For example, a person whose text is Ann with id 42 is passed to the
         * title message as Ann (ID #42).
         */
        private String describeType(final NavigationItem.Type type) {
            final String text = switch(type) {
                case MENU -> "";
                case STANDARD_PAGE -> pagePath;
                case USER_PAGE -> userPagePath;
                case ANCESTOR_TREE -> {
                    if(ancestorPerson != null) {
                        final String personName = ancestorPerson.toString() + " (ID #" + ancestorPerson.getId() + ")";
                        yield new TextMessage("Title|AncestorTreeOf", personName).toString();
                    } else {
                        yield "";
                    }
                }
                case DESCENDANT_TREE -> {
                    if(descendantPerson != null) {
                        final String personName = descendantPerson.toString() + " (ID #" + descendantPerson.getId() + ")";
                        yield new TextMessage("Title|DescendantTreeOf", personName).toString();
                    } else {
                        yield "";
                    }
                }
                case GENEALOGY -> {
                    if(genealogyPerson != null) {
                        final String personName = genealogyPerson.toString() + " (ID #" + genealogyPerson.getId() + ")";
                        yield new TextMessage("Title|GenealogyOf", personName).toString();
                    } else {
                        yield "";
                    }
                }
            };
            // A page path is null when none has been picked, and it is turned into an empty string
            // here.
            return text != null ? text : "";
        }

        /**
         * Attached to every type radio button.
         */
        private class UpdateListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                updateEnabledState();
                updateFieldTexts();
            }

        }

        /**
         * Fetches the candidate list for the clicked button and, when a checked list is empty,
         * warns and returns without opening anything. Otherwise it fills the shared chooser and,
         * unless the chooser was cancelled, hands the choice to setPagePath or setPerson.
         */
        private class SelectButtonListener implements ActionListener {

            /**
             * Created on first use and reused for both page and person lists, with the title and
             * items reset before each showing.
             */
            private NavigationContentDialog personDialog;

            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                if(actionEvent.getSource() == selectPageButton
                        || actionEvent.getSource() == selectUserPageButton) {
                    final List<String> pagePaths;
                    if(actionEvent.getSource() == selectPageButton) {
                        // Unlike the user page list, the standard page list is not checked for
                        // being empty.
                        pagePaths = NavigationReport.getStandardPagePaths();
                    } else {
                        pagePaths = application.getFileHandler().getNavigationReport().getUserPagePaths();
                        if(pagePaths.isEmpty()) {
                            // The warning names the file handler's miscellaneous folder.
                            MessageDialogs.showWarning((Window)getTopLevelAncestor(),
                                    new MessageKey("Msg|NoHtmlPagesIn",
                                            application.getFileHandler().getFolders().getMiscellaneousFolder()));
                            return;
                        }
                    }
                    if(personDialog == null) {
                        personDialog = new NavigationContentDialog(NavigationItemDialog.this);
                    }
                    personDialog.setDialogTitle(Literals.literal("Title|SelectPage"));
                    personDialog.setItems(pagePaths);
                    personDialog.setVisible(true);
                    // The result is read right after setVisible returns. Cancelling leaves the
                    // remembered path unchanged.
                    if(!personDialog.isCancelled()) {
                        setPagePath((String)personDialog.getSelectedItem());
                    }
                } else if(actionEvent.getSource() == selectAncestorButton
                        || actionEvent.getSource() == selectDescendantButton
                        || actionEvent.getSource() == selectGenealogyButton) {
                    final List<Person> persons;
                    if(actionEvent.getSource() == selectAncestorButton) {
                        persons = application.getFileHandler().getPageWriter().getPersonsFor(
                                ReportType.ANCESTOR_TREE);
                        if(persons.isEmpty()) {
                            MessageDialogs.showWarning(
                                    (Window)getTopLevelAncestor(),
                                    new MessageKey(
                                            "Msg|NoProbandInDatabase",
                                            new EnumLabel<>(Person.Option.PROBAND_ANCESTOR_TREE)));
                            return;
                        }
                    } else if(actionEvent.getSource() == selectDescendantButton) {
                        persons = application.getFileHandler().getPageWriter().getPersonsFor(
                                ReportType.DESCENDANT_TREE);
                        if(persons.isEmpty()) {
                            MessageDialogs.showWarning(
                                    (Window)getTopLevelAncestor(),
                                    new MessageKey(
                                            "Msg|NoProbandInDatabase",
                                            new EnumLabel<>(Person.Option.PROBAND_DESCENDANT_TREE)));
                            return;
                        }
                    } else {
                        persons = application.getFileHandler().getPageWriter().getPersonsFor(
                                ReportType.GENEALOGY);
                        if(persons.isEmpty()) {
                            MessageDialogs.showWarning(
                                    (Window)getTopLevelAncestor(),
                                    new MessageKey(
                                            "Msg|NoProbandInDatabase",
                                            new EnumLabel<>(Person.Option.PROBAND_GENEALOGY)));
                            return;
                        }
                    }
                    // Persons are wrapped so the chooser lists them as name and id, and they are
                    // unwrapped again after selection.
                    final List<PersonOption> options = new ArrayList<>();
                    for(final Person person: persons) {
                        options.add(new PersonOption(person));
                    }
                    if(personDialog == null) {
                        personDialog = new NavigationContentDialog(NavigationItemDialog.this);
                    }
                    personDialog.setDialogTitle(Literals.literal("Title|SelectProband"));
                    personDialog.setItems(options);
                    personDialog.setVisible(true);
                    if(!personDialog.isCancelled()) {
                        final PersonOption option =
                                (PersonOption)personDialog.getSelectedItem();
                        setPerson(option.getPerson());
                    }
                }
            }

        }

    }

    /**
     * Display wrapper for the person chooser. Its toString gives the person's text, a dash and the
     * id, for example Ann - #42.
     */
    private static class PersonOption {

        private final Person person;

        PersonOption(final Person person) {
            this.person = person;
        }

        Person getPerson() {
            return person;
        }

        @Override
        public String toString() {
            final StringBuilder buffer = new StringBuilder();
            buffer.append(person.toString());
            buffer.append(" - #");
            buffer.append(person.getId());
            return buffer.toString();
        }

    }

}
