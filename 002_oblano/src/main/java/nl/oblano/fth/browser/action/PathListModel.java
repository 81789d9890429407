package nl.oblano.fth.browser.action;

import nl.oblano.application.ui.SelectionHistory;

/**
 * Lists the paths of the remote paths file table.
 */
public final class PathListModel extends SelectionHistory<String> {
}
