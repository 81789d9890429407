package nl.oblano.fth.browser.popup;

import java.io.File;

import nl.oblano.application.ui.SelectionHistory;

/**
 * This class represents a history list of files and folders that were selected in a file window.
 */
public final class FileList extends SelectionHistory<File> {

}
