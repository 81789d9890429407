/*
 * Builds seventeen entity tables, one for each test column, when the action is created, and lists
 * the application's menus when the action is invoked. It flattens each non-null menu bar menu into
 * its leaf items and gathers the direct menu-item children of each popup menu known to the context
 * menu manager. It then shows three info windows: the menu bar items, the popup items, and a
 * result with both counts and each menu bar item whose action command and action match a popup
 * item. The window passed to the constructor is kept to reach the menu bar.
 */
package nl.oblano.atm.action;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import nl.oblano.application.gui.ContextMenuManager;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.gui.table.column.test.TestColumn01;
import nl.oblano.atm.gui.table.column.test.TestColumn02;
import nl.oblano.atm.gui.table.column.test.TestColumn03;
import nl.oblano.atm.gui.table.column.test.TestColumn04;
import nl.oblano.atm.gui.table.column.test.TestColumn05;
import nl.oblano.atm.gui.table.column.test.TestColumn06;
import nl.oblano.atm.gui.table.column.test.TestColumn07;
import nl.oblano.atm.gui.table.column.test.TestColumn08;
import nl.oblano.atm.gui.table.column.test.TestColumn09;
import nl.oblano.atm.gui.table.column.test.TestColumn10;
import nl.oblano.atm.gui.table.column.test.TestColumn11;
import nl.oblano.atm.gui.table.column.test.TestColumn12;
import nl.oblano.atm.gui.table.column.test.TestColumn13;
import nl.oblano.atm.gui.table.column.test.TestColumn14;
import nl.oblano.atm.gui.table.column.test.TestColumn15;
import nl.oblano.atm.gui.table.column.test.TestColumn16;
import nl.oblano.atm.gui.table.column.test.TestColumn17;
import nl.oblano.text.RawText;
import nl.oblano.util.Equality;

/**
 * Action to test menu items.
 */
public final class MenuItemsTestAction extends InfoAction {

  private final MainWindow window;

  /**
   * Constructor.
   * @param mainWindow the owner
   */
  public MenuItemsTestAction(final MainWindow mainWindow) {
    super(mainWindow);
    this.window = mainWindow;
    setName(new RawText("Test menu items"));

    // The tables are not kept in any field, so only what their constructors do remains after this
    // block.
    new EntityTable<>(mainWindow, new TestColumn01());
    new EntityTable<>(mainWindow, new TestColumn02());
    new EntityTable<>(mainWindow, new TestColumn03("aa"));
    new EntityTable<>(mainWindow, new TestColumn04());
    new EntityTable<>(mainWindow, new TestColumn05("xx"));
    new EntityTable<>(mainWindow, new TestColumn06());
    new EntityTable<>(mainWindow, new TestColumn07("yy"));
    new EntityTable<>(mainWindow, new TestColumn08("bb"));
    new EntityTable<>(mainWindow, new TestColumn09());
    new EntityTable<>(mainWindow, new TestColumn10("cc"));
    new EntityTable<>(mainWindow, new TestColumn11());
    new EntityTable<>(mainWindow, new TestColumn12());
    new EntityTable<>(mainWindow, new TestColumn13());
    new EntityTable<>(mainWindow, new TestColumn14());
    new EntityTable<>(mainWindow, new TestColumn15());
    new EntityTable<>(mainWindow, new TestColumn16());
    new EntityTable<>(mainWindow, new TestColumn17());

  }

  /**
   * Tests the properties of the menu items.
   * @param actionEvent the action event
   */
  @Override
  public void actionPerformed(final ActionEvent actionEvent) {

    List<JMenuItem> menuItems = new ArrayList<>();
    JMenuBar menuBar = window.getMainMenuBar();
    for (int i = 0; i < menuBar.getMenuCount(); i++) {
      final JMenu menu = menuBar.getMenu(i);
      // getMenu returns null for a menu bar component that is not a JMenu, so those components are
      // skipped.
      if (menu != null) {
        menuItems.addAll(collectMenuItems(menu));
      }
    }

    List<JMenuItem> popupMenuItems = new ArrayList<>();
    for (JPopupMenu pm : ContextMenuManager.getInstance().getPopupMenus()) {
      // Only direct children of each popup are taken, so items inside a popup's submenu are not
      // listed, although the submenu itself counts as an item; separators are not menu items and
      // drop out.
      for (Component component : pm.getComponents()) {
        if (component instanceof JMenuItem menuItem) {
          popupMenuItems.add(menuItem);
        }
      }
    }

    StringBuilder s = new StringBuilder();
    for (JMenuItem mi : menuItems) {
      // Each item is listed by its toString form, one per line.
      s.append(mi).append("\n");
    }
    showInfo(new RawText("Menu items"), s.toString());

    s = new StringBuilder();
    for (JMenuItem mi : popupMenuItems) {
      s.append(mi).append("\n");
    }
    showInfo(new RawText("Popup menu items"), s.toString());

    s = new StringBuilder();
    s.append("Number of menu items: ").append(menuItems.size()).append("\n");
    s.append("Number of popup menu items: ").append(popupMenuItems.size()).append("\n");
    s.append("\n");
    for (JMenuItem mi : menuItems) {
      for (JMenuItem pmi : popupMenuItems) {
        // Every menu bar item is tested against every popup item, so one menu item that matches
        // two popup items is reported twice.
        if (Equality.areEqual(mi.getActionCommand(), pmi.getActionCommand()) &&
            Equality.areEqual(mi.getAction(), pmi.getAction())) {
          String result;
          // Identical means both items hold the very same non-null Action object, and any other
          // pair that passed the test above is reported as a different action; for example,
          // command Open with one shared Action prints "Open: identical action".
          if (mi.getAction() != null && mi.getAction() == pmi.getAction()) {
            result = ": identical action";
          } else {
            result = ": different action";
          }
          s.append(mi.getActionCommand()).append(result).append("\n");
        }
      }
    }
    showInfo(new RawText("Result"), s.toString());
  }

  /**
   * Walks the menu depth first and replaces each submenu with its own leaf items, so the result
   * holds only non-menu items in menu order; getItem gives null for separators, and these are left
   * out.
   */
  private static List<JMenuItem> collectMenuItems(final JMenu menu) {

    List<JMenuItem> items = new ArrayList<>();

    for (int i = 0; i < menu.getItemCount(); i++) {
      final JMenuItem item = menu.getItem(i);
      if (item instanceof JMenu childMenu) {
        items.addAll(collectMenuItems(childMenu));
      } else {
        if (item != null) {
          items.add(item);
        }
      }
    }

    return items;
  }

}
