/*
 * Builds every editor panel of the main window once, keyed by PanelType, and applies mode changes
 * to them by walking each panel's component tree recursively. Several types map to one shared
 * panel instance, so loops over the map's values visit such a panel once per type it is registered
 * under. Callers record the focused component through setFocusOwner, and stopEditing and
 * requestFocus act on it. The typed show and select methods cast getPanel results to the concrete
 * classes registered in the constructor. refresh ends by lifting suspension, so it also undoes an
 * earlier setUpdatesBlocked(true).
 */
package nl.oblano.atm.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

import nl.oblano.atm.editor.field.Resettable;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.editor.field.AbstractEntryField;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.PersonLabel;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.editor.field.SourceEnterField;
import nl.oblano.atm.editor.field.TipComponent;
import nl.oblano.atm.editor.family.BirthPanel;
import nl.oblano.atm.editor.lifeevent.BurialPanel;
import nl.oblano.atm.editor.lifeevent.DeathPanel;
import nl.oblano.atm.editor.family.FamilyRelationshipPanel;
import nl.oblano.atm.editor.lifeevent.LifeEventPanel;
import nl.oblano.atm.editor.family.NoteEditPanel;
import nl.oblano.atm.editor.family.PublicationOptionsPanel;
import nl.oblano.atm.editor.family.PersonPanel;
import nl.oblano.atm.editor.lifeevent.PortraitPanel;
import nl.oblano.atm.ui.age.column.TimelinePanel;
import nl.oblano.atm.facts.table.FactPanel;
import nl.oblano.atm.relatives.AssociationTab;
import nl.oblano.atm.relatives.ChildrenTab;
import nl.oblano.atm.relatives.PartnersTab;
import nl.oblano.atm.relatives.SiblingPanel;
import nl.oblano.atm.relatives.WitnessPanel;
import nl.oblano.messages.PlainText;

public class PanelManager {

    /**
     * A type not put here by the constructor yields null from getPanel.
     */
    private final Map<PanelType, TooltipPanel> panels;

    private final MainWindow mainWindow;

    /**
     * Null until a caller sets it, and again after clear.
     */
    private Component focusComponent;

    public PanelManager(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        this.panels = new HashMap<>();
        // The person panel also shows the parents, the birth panel also the baptism and the
        // relationship panel also the banns and the divorce: each is registered under every type
        // it shows.
        final PersonPanel personPanel = new PersonPanel(mainWindow);
        this.panels.put(PanelType.PERSON, personPanel);
        this.panels.put(PanelType.PARENTS, personPanel);
        final BirthPanel birthPanel = new BirthPanel(mainWindow);
        this.panels.put(PanelType.BIRTH, birthPanel);
        this.panels.put(PanelType.BAPTISM, birthPanel);
        this.panels.put(PanelType.DEATH, new DeathPanel(mainWindow));
        this.panels.put(PanelType.BURIAL, new BurialPanel(mainWindow));
        final FamilyRelationshipPanel relationshipPanel = new FamilyRelationshipPanel(mainWindow);
        this.panels.put(PanelType.RELATIONSHIP, relationshipPanel);
        this.panels.put(PanelType.BANNS, relationshipPanel);
        this.panels.put(PanelType.DIVORCE, relationshipPanel);
        // The two witness panels differ only in the role they are built with.
        this.panels.put(PanelType.PERSONAL_EVENT_WITNESS_TABLE,
                new WitnessPanel(mainWindow, RelationRole.PERSONAL_EVENT_WITNESS));
        this.panels.put(PanelType.RELATIONSHIP_WITNESS_TABLE,
                new WitnessPanel(mainWindow, RelationRole.RELATIONSHIP_WITNESS));
        this.panels.put(PanelType.ASSOCIATION_TABLE, new AssociationTab(mainWindow));
        // One separate NoteEditPanel instance per note category.
        this.panels.put(PanelType.PERSON_NOTE, new NoteEditPanel(mainWindow, NoteCategory.PERSON));
        this.panels.put(PanelType.BIRTH_NOTE, new NoteEditPanel(mainWindow, NoteCategory.BIRTH));
        this.panels.put(PanelType.DEATH_NOTE, new NoteEditPanel(mainWindow, NoteCategory.DEATH));
        this.panels.put(PanelType.RELATIONSHIP_NOTE, new NoteEditPanel(mainWindow, NoteCategory.RELATIONSHIP));
        this.panels.put(PanelType.INTERNAL_NOTE, new NoteEditPanel(mainWindow, NoteCategory.INTERNAL));

        this.panels.put(PanelType.PORTRAIT, new PortraitPanel(mainWindow));
        this.panels.put(PanelType.OPTIONS, new PublicationOptionsPanel(mainWindow));
        this.panels.put(PanelType.FACT_TABLE, new FactPanel(mainWindow));
        this.panels.put(PanelType.AGE_TABLE, new TimelinePanel(mainWindow));
        this.panels.put(PanelType.PARTNER_TABLE, new PartnersTab(mainWindow));
        this.panels.put(PanelType.CHILD_TABLE, new ChildrenTab(mainWindow));
        this.panels.put(PanelType.SIBLING_TABLE, new SiblingPanel(mainWindow));
    }

    public TooltipPanel getPanel(final PanelType type) {
        return this.panels.get(type);
    }

    /**
     * A shared panel is walked once per key it is registered under; each walk sets the same fixed
     * states, so the repeats give the same end result.
     */
    public void setEditable(final boolean editMode) {
        for (final TooltipPanel panel : this.panels.values()) {
            setEditable(panel, editMode);
        }
    }

    public void disableInputs() {
        for (final TooltipPanel panel : this.panels.values()) {
            disableEditors(panel);
        }
    }

    /**
     * Suspension stops at the first LifeEventPanel on each path, so components inside that panel
     * are not visited.
     */
    public void setUpdatesBlocked(final boolean suspended) {
        for (final TooltipPanel panel : this.panels.values()) {
            applyMode(panel, suspended);
        }
    }

    public void setFocusOwner(final Component focusComponent) {
        this.focusComponent = focusComponent;
    }

    /**
     * Climbs from the recorded focus component, itself included, through its parents to the
     * nearest LifeEventPanel and calls forceEdit on it; if there is no recorded component or no
     * such ancestor, nothing happens.
     */
    public void stopEditing() {
        Component component = this.focusComponent;
        while (component != null) {
            if (component instanceof LifeEventPanel panel) {
                panel.forceEdit();
                break;
            }
            component = component.getParent();
        }
    }

    /**
     * Resets the fields of every panel to the values of the shown person.
     */
    public void refresh() {
        for (final TooltipPanel panel : this.panels.values()) {
            refresh(panel);
        }
        // Resuming makes every life event panel show its person again
        setUpdatesBlocked(false);
    }

    /**
     * Reloads the reloadable components of every panel.
     */
    public void reload() {
        for (final TooltipPanel panel : this.panels.values()) {
            reload(panel);
        }
    }

    /**
     * Forgets the focus component and resets the fields of every panel.
     */
    public void clear() {
        // Cleared first, so stopEditing and requestFocus do nothing until a new focus owner is
        // set.
        this.focusComponent = null;
        refresh();
    }

    public void requestFocus() {
        if (this.focusComponent != null) {
            this.focusComponent.requestFocusInWindow();
        }
    }

    /**
     * The cast holds because PARTNER_TABLE is registered with a PartnersTab; the other typed show
     * methods rely on their registrations in the same way.
     */
    public void selectPartner(final Person person) {
        ((PartnersTab) getPanel(PanelType.PARTNER_TABLE)).selectPerson(person);
    }

    /**
     * Shows the given entity. For a family, its partner row is selected, so the family panels
     * show that family; a person is already shown by the main window.
     */
    public void setEntity(final GenealogyEntity entity) {
        if (entity instanceof Family family) {
            // The partner is looked up relative to the person selected in the view model; if
            // getPartnerOf gives null, no row is selected.
            final Person partner = family.getPartnerOf(this.mainWindow.getViewModel().getSelectedPerson());
            if (partner != null) {
                selectPartner(partner);
            }
        }
    }

    /**
     * Moves the focus to the panel that shows the given life event.
     */
    public void setLifeEvent(final LifeEvent event) {
        // Each event subtype maps to its registered type; since birth and baptism share a panel,
        // as do relationship, banns and divorce, a Baptism focuses the BirthPanel. Other subtypes
        // reach default and leave focus unchanged, and a null event makes the pattern switch throw
        // NullPointerException.
        final PanelType type = switch (event) {
            case Birth birth -> PanelType.BIRTH;
            case Baptism baptism -> PanelType.BAPTISM;
            case Death death -> PanelType.DEATH;
            case Burial burial -> PanelType.BURIAL;
            case Relationship relationship -> PanelType.RELATIONSHIP;
            case MarriageBanns banns -> PanelType.BANNS;
            case Divorce divorce -> PanelType.DIVORCE;
            default -> null;
        };
        if (type != null) {
            getPanel(type).requestFocusInWindow();
        }
    }

    public void showChildren(final Person person) {
        ((ChildrenTab) getPanel(PanelType.CHILD_TABLE)).selectPerson(person);
    }

    /**
     * List.of throws NullPointerException for a null fact.
     */
    public void showFact(final Fact factToShow) {
        ((FactPanel) getPanel(PanelType.FACT_TABLE)).selectFacts(List.of(factToShow));
    }

    public void showFacts(final List<Fact> factsToShow) {
        ((FactPanel) getPanel(PanelType.FACT_TABLE)).selectFacts(factsToShow);
    }

    public void showPortrait(final Portrait portraitToShow) {
        ((PortraitPanel) getPanel(PanelType.PORTRAIT)).selectPortrait(portraitToShow);
    }

    public void showNextPortrait() {
        ((PortraitPanel) getPanel(PanelType.PORTRAIT)).showNext();
    }

    public void showPreviousPortrait() {
        ((PortraitPanel) getPanel(PanelType.PORTRAIT)).showPrevious();
    }

    /**
     * Gives every TipComponent row in the listed panels one common minimum and preferred size, so
     * labels line up across sections. Width is the largest preferred width of a ValueLabel showing
     * any row's text; for example, texts measuring 40, 72 and 55 give all rows width 72. An empty
     * list gives width 0.
     */
    public void setSections(final List<PanelType> panels) {

        // Collect all components
        final List<TipComponent> rows = new ArrayList<>();
        for (final PanelType panelType : panels) {
            rows.addAll(findRows(this.panels.get(panelType)));
        }

        int largestWidth = 0;
        // Height comes from a fixed sample text, not from the rows, so every row gets the same
        // height whatever its own text.
        final int height = new ValueLabel(new PlainText("Abcde")).getPreferredSize().height;
        // One label is reused for all rows, so its preferred width is read only after that row's
        // text is set.
        final ValueLabel label = new ValueLabel();
        for (final TipComponent row : rows) {
            label.setText(row.getText());
            label.updateUI();
            if (largestWidth < label.getPreferredSize().width) {
                largestWidth = label.getPreferredSize().width;
            }
        }

        final Dimension size = new Dimension(largestWidth, height);
        for (final TipComponent row : rows) {
            row.setMinimumSize(size);
            row.setPreferredSize(size);
        }

    }

    /**
     * Depth-first; a TipComponent is collected but not searched further, so a TipComponent nested
     * inside another one is not collected.
     */
    private static List<TipComponent> findRows(final Container container) {

        final List<TipComponent> rows = new ArrayList<>();
        for (final Component childComponent : container.getComponents()) {
            if (childComponent instanceof TipComponent) {
                rows.add((TipComponent) childComponent);
            } else if (childComponent instanceof Container) {
                rows.addAll(findRows((Container) childComponent));
            }
        }
        return rows;

    }

    /**
     * Unlike findRows, this descends into every container, including Resettable ones, so outer
     * components are reset before the components inside them.
     */
    public static void refresh(final Container container) {
        for (final Component component : container.getComponents()) {
            if (component instanceof Resettable) {
                ((Resettable) component).reset();
            }
            if (component instanceof Container) {
                refresh((Container) component);
            }
        }
    }

    /**
     * Same walk as refresh: each Reloadable is reloaded before the components it contains.
     */
    public static void reload(final Container container) {
        for (final Component component : container.getComponents()) {
            if (component instanceof Reloadable) {
                ((Reloadable) component).reload();
            }
            if (component instanceof Container) {
                reload((Container) component);
            }
        }
    }

    /**
     * Commits the value of every AbstractEntryField in the tree, outer fields before any they
     * contain.
     */
    public static void initialize(final Container container) {
        for (final Component component : container.getComponents()) {
            if (component instanceof AbstractEntryField) {
                ((AbstractEntryField) component).commitValue();
            }
            if (component instanceof Container) {
                initialize((Container) component);
            }
        }
    }

    /**
     * Updates the tooltip of every DateField in the tree, outer before inner.
     */
    public static void updateDateFormat(final Container container) {
        for (final Component component : container.getComponents()) {
            if (component instanceof DateField) {
                ((DateField) component).updateTooltip();
            }
            if (component instanceof Container) {
                updateDateFormat((Container) component);
            }
        }
    }

    /**
     * With editable true, text components become non-editable but enabled, person labels enabled,
     * and check boxes, radio buttons and source fields disabled, while each LifeEventPanel on the
     * way gets setLocked(true). With false, components are left untouched and only
     * setLocked(false) runs.
     */
    private static void setEditable(final Container container, final boolean editable) {
        if (container instanceof LifeEventPanel) {
            ((LifeEventPanel) container).setLocked(editable);
        }
        for (final Component component : container.getComponents()) {
            if (editable) {
                if (component instanceof JTextComponent) {
                    ((JTextComponent) component).setEditable(false);
                    ((JTextComponent) component).setEnabled(true);
                } else if (component instanceof PersonLabel) {
                    component.setEnabled(true);
                } else if (component instanceof JCheckBox || component instanceof JRadioButton ||
                        component instanceof SourceEnterField) {
                    component.setEnabled(false);
                }
            }
            if (component instanceof Container) {
                setEditable((Container) component, editable);
            }
        }
    }

    /**
     * A matching component is disabled and not searched further; any other container is searched
     * recursively. Nothing here re-enables; setEditable(true) is what enables text components and
     * person labels again.
     */
    private static void disableEditors(final Container container) {
        for (final Component component : container.getComponents()) {
            if (component instanceof JTextComponent ||
                    component instanceof PersonLabel ||
                    component instanceof JCheckBox ||
                    component instanceof JRadioButton ||
                    component instanceof SourceEnterField) {
                component.setEnabled(false);
            } else if (component instanceof Container) {
                disableEditors((Container) component);
            }
        }
    }

    /**
     * Only LifeEventPanels receive the flag; other containers just pass it down to their children.
     */
    private static void applyMode(final Container container, final boolean suspended) {
        if (container instanceof LifeEventPanel) {
            ((LifeEventPanel) container).setSuspended(suspended);
        } else {
            for (final Component component : container.getComponents()) {
                if (component instanceof Container) {
                    applyMode((Container) component, suspended);
                }
            }
        }
    }

}
