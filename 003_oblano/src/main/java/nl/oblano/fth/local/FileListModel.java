/*
 * Value holder of a File; LocalFilePanel opens the folder its events carry.
 */
package nl.oblano.fth.local;

import java.io.File;

import nl.oblano.application.gui.ValueModel;

public final class FileListModel extends ValueModel<File> {}
