/*
 * Writes one HTML content page per top-level menu of the navigation, each listing the menu's items
 * as nested lists of links. writeMenuPages selects the menus, renders the shared content template
 * once and numbers the pages, while buildContentPage and buildMenu produce each page body
 * recursively.
 */
package nl.oblano.atm.reporting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.io.UrlUtils;
import nl.oblano.util.InvalidInputException;

/**
 * This class creates content pages for the menus.
 */
public final class MenuPageWriter {

    /**
     * Opens a submenu entry with only its name, because a nested list may follow before
     * menuItemClose ends the entry.
     */
    private static final String menuItemOpen =
            new StringBuilder()
                    .append("<li>{NAME}")
                    .append(Formatter.NEWLINE)
                    .toString();

    private static final String menuItemClose =
            new StringBuilder()
                    .append("</li>")
                    .append(Formatter.NEWLINE)
                    .toString();

    private final MainWindow app;

    public MenuPageWriter(final MainWindow app) {
        this.app = app;
    }

    /**
     * Returns the number of pages written, or 0 without rendering any template when there is no
     * non-empty top-level menu. Content file 0 supplies the template, and the pages go to content
     * files 1 to n in menu order. For example, two menus write files 1 and 2 and return 2.
     */
    public int writeMenuPages() throws InvalidInputException {
        final FamilyTreeFolders folders = app.getFileHandler().getFolders();
        final List<NavigationItem> menus = new ArrayList<NavigationItem>();
        for (NavigationItem item : NavigationReport.removeEmptyMenus(app.getFamilyTree().getNavigationItems())) {
            if (item.getType() == NavigationItem.Type.MENU) {
                menus.add(item);
            }
        }
        if (menus.isEmpty()) {
            return 0;
        }
        final File menuTemplate = folders.getContentFile(0);
        final String template
                = app.getFileHandler().getReportFolders().renderPage(PageTemplate.CONTENT, menuTemplate);
        int count = 1;
        for (NavigationItem item : menus) {
            final Map<TemplateTag, String> tags = new HashMap<TemplateTag, String>();
            tags.put(TemplateTag.TITLE, item.getName());
            tags.put(TemplateTag.CONTENT, buildContentPage(item));
            PageWriter.writeTemplate(folders.getContentFile(count++), template, tags);
        }
        return menus.size();
    }


    private static String buildContentPage(final NavigationItem menu) {
        String output = Formatter.div("content-page") + Formatter.NEWLINE;
        output += buildMenu(menu.getChildren());
        output += Formatter.DIV_END;
        return output;
    }

    /**
     * Recurses into submenus so their items appear as a nested list inside the submenu's entry; a
     * submenu without children gets only its name. Other items become links to their report path,
     * prefixed with "../" and with spaces encoded.
     */
    private static String buildMenu(final List<NavigationItem> items) {
        String menu = Formatter.UL_START;
        for (NavigationItem child : items) {
            if (child.getType() == NavigationItem.Type.MENU) {
                menu += menuItemOpen.replace("{NAME}", child.getName());
                if (child.hasChildren()) {
                    menu += buildMenu(child.getChildren());
                }
                menu += menuItemClose;
            } else {
                menu += "<li><a href=\"../{HTML}\">{NAME}</a></li>\n"
                        .replace("{HTML}",
                                UrlUtils.encodeSpaces(NavigationReport.getItemPath(child)))
                        .replace("{NAME}", child.getName());
            }
        }
        menu += Formatter.UL_END;
        return menu;
    }

}
