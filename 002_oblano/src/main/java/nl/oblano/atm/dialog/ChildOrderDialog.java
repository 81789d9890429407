/*
 * Lets the user set a manual order for the children of each of a person's partner families that
 * has more than one child. show titles the dialog with the person, builds one SortingPanel per
 * such family and opens it; while it is visible, editing in the application is switched off. On
 * OK, saveData collects each panel's manual order into a map keyed by family, which callers read
 * through getChildOrder. The map is replaced by an empty one on every opening, so a family without
 * a saved order gives null.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueTabbedPane;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.editor.family.SortingPanel;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.atm.relatives.RelativeData;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;

public final class ChildOrderDialog extends AtmDialog{

  private final ChildOrderPanel childPanel;

  private Map<Family, List<Person>> childOrders;

  /**
   * Creates a new child order dialog.
   * @param mainWindow    the application's main window
   */
  public ChildOrderDialog(final MainWindow mainWindow){

    super(mainWindow);

    this.setResizable(true);

    this.childPanel = new ChildOrderPanel();
    final ButtonPanel buttonBar = new ButtonPanel(this.getOkButton(), this.getCancelButton());

    this.add(this.childPanel, BorderLayout.CENTER);
    this.add(buttonBar, BorderLayout.SOUTH);
  }

  @Override
  public String getStorageKey(){
    return "ChildOrderDialog";
  }

  @Override
  public void setVisible(final boolean visible){
    if(visible){
      // A fresh map on each opening keeps orders for an earlier person from being returned; hiding
      // the dialog switches editing back on.
      this.childOrders = new HashMap<>();
    }
    this.getApp().setEditingEnabled(!visible);
    super.setVisible(visible);
  }

  @Override
  public void pack(){
    // A floor size is set first so pack can't shrink the dialog below it, then the packed size
    // becomes the minimum, so the resizable dialog can grow but never get smaller than its
    // content.
    this.setMinimumSize(ButtonIcons.dialogSize);
    super.pack();
    this.setMinimumSize(this.getSize());
  }

  public void show(final Person person){
    this.setDialogTitle(new MessageKey("Title|OrderOfChildrenOf", person));
    this.childPanel.update(person);
    this.pack();
    this.setVisible(true);
  }

  public List<Person> getChildOrder(final Family family){
    return this.childOrders.get(family);
  }

  @Override
  protected void onFocusGained(){
    this.childPanel.reset();
  }

  @Override
  protected void saveData(){
    this.childOrders = this.childPanel.getChildOrders();
    this.setVisible(false);
  }

  private static class ChildOrderPanel extends TooltipPanel{

    private static final Translatable CHILDREN_TITLE = Literals.literal("Text|Children");

    private final Map<Family, SortingPanel> childPanels;
    private SortingPanel firstPanel;

    ChildOrderPanel(){
      super();
      this.childPanels = new HashMap<>();
    }

    public void update(final Person person){

      this.firstPanel = null;
      this.childPanels.clear();
      for(final Family family: person.getPartnerFamilies()){
        // Families with zero or one child get no panel, since there is nothing to order.
        if(family.getChildren().size() > 1){
          final Sorting order = family.getChildSorting();
          final SortingPanel panel = new SortingPanel();
          // Each panel receives the current sorting, the automatic order as a reference and the
          // order the family uses now.
          panel.load(
              CHILDREN_TITLE,
              order,
              ChildOrderPanel.toEntries(family.getChildren(Sorting.AUTO)),
              ChildOrderPanel.toEntries(family.getChildren(order))
          );
          // firstPanel is the first qualifying family's panel; reset focuses it, and it is shown
          // directly when no tabs are needed.
          if(this.firstPanel == null){
            this.firstPanel = panel;
          }
          this.childPanels.put(family, panel);
        }
      }

      this.removeAll();
      // Tabs follow the partner-family order, skipping families without a panel, and a missing
      // partner shows as a question mark.
      if(this.childPanels.size() > 1){
        final ValueTabbedPane tabbedPanel = new ValueTabbedPane();
        for(final Family family: person.getPartnerFamilies()){
          String partnerName = "?";
          final Person partner = family.getPartnerOf(person);
          if(partner != null){
            partnerName = partner.toString();
          }
          if(this.childPanels.containsKey(family)){
            tabbedPanel.addNamedTab(new MessageKey("Header|FamilyWith", partnerName), this.childPanels.get(family));
          }
        }
        this.add(tabbedPanel);
      }
      else{
        this.add(this.firstPanel);
      }
    }

    public Map<Family, List<Person>> getChildOrders(){
      final Map<Family, List<Person>> childOrders = new HashMap<>();
      for(final Family family: this.childPanels.keySet()){
        // Each family's entries are turned back into persons in the panel's manual order.
        childOrders.put(family, toPersons(this.childPanels.get(family).getManualOrder()));
      }
      return childOrders;
    }

    public void reset(){
      if(this.firstPanel != null){
        this.firstPanel.focusSortingBox();
      }
    }

    private static List<RelativeData> toEntries(final List<Person> children){
      final List<RelativeData> childEntries = new ArrayList<>();
      for(final Person child: children){
        childEntries.add(new RelativeData(child, child.getParentFamily()));
      }
      return childEntries;
    }

    private static List<Person> toPersons(final List<RelativeData> entries){
      final List<Person> persons = new ArrayList<>();
      for(final RelativeData childEntry: entries){
        persons.add(childEntry.getPerson());
      }
      return persons;
    }

  }

}
