/*
 * Program settings kept in FileTransferHandlerProperties.xml in the data directory, read and
 * written through the base class's typed key-value getters and setters. The constructor adds two
 * option groups that control column visibility, one for the local file table and one for the
 * remote file table. The other methods map values onto key patterns: the selected site id, a local
 * path, per-site paths, one flag per debug group, and a numbered list of commands.
 */
package nl.oblano.fth;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.KeyedOption;
import nl.oblano.fth.data.DebugGroups;
import nl.oblano.fth.data.FileLocation;
import nl.oblano.fth.util.FileTransferPaths;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppRegistry;

public final class Settings extends ApplicationSettings {

    public Settings() {

        super(new File(AppRegistry.getDataDirectory(), "FileTransferHandlerProperties.xml"));

        List<KeyedOption> list = new ArrayList<>();
        // Each column gives one option, keyed for example "Table.LocalFile.Column.<key>.Visible".
        // The column's own visible and enabled values become the option's defaults.
        for (final nl.oblano.fth.browser.popup.FileColumn column: nl.oblano.fth.browser.popup.FileColumn.getColumns()) {
            list.add(
                    new KeyedOption(
                            "Table.LocalFile.Column." + column.getKey() + ".Visible",
                            Literals.literal(column.getTitleKey()),
                            column.isVisible(),
                            column.isEnabled()));
        }
        addGroup("LocalFile.Column.Visibility", list);

        list = new ArrayList<>();
        for (final nl.oblano.fth.browser.action.FileColumn column: nl.oblano.fth.browser.action.FileColumn.getColumns()) {
            list.add(
                    new KeyedOption(
                            "Table.RemoteFile.Column." + column.getKey() + ".Visible",
                            Literals.literal(column.getTitleKey()),
                            column.isVisible(),
                            column.isEnabled()));
        }
        addGroup("RemoteFile.Column.Visibility", list);

    }

    public int getSiteId() {
        // -1 when no site has been saved; the path methods treat any negative id as no site.
        return getInt("SiteId", -1);
    }

    public void setSiteId(final int id) {
        setInt("SiteId", id);
    }

    /**
     * Falls back to the default folder's path when no local path is stored under "Path.LOCAL".
     */
    public String getLocalPath() {
        return getString(
                "Path." + FileLocation.LOCAL.name(),
                FileTransferPaths.getDefaultFolder().getPath());
    }

    public void setLocalPath(final String path) {
        setString("Path." + FileLocation.LOCAL.name(), path);
    }

    public String getSitePath(final int siteId, final FileLocation location) {
        // A negative id yields null without reading anything. Otherwise, for site 3 and LOCAL, the
        // key is "Path.3.LOCAL".
        if (siteId < 0) {
            return null;
        } else {
            return getString(
                    "Path." + siteId + "." + location.name());
        }
    }

    public void setSitePath(final int siteId, final FileLocation location, final String path) {
        // Writes for a negative id are dropped, so the unsited "Path.<location>" keys are never
        // overwritten through this method.
        if (siteId < 0) {
            return;
        }
        setString("Path." + siteId + "." + location.name(), path);
    }

    /**
     * A new DebugGroups is built on each call, and every enum item is read from "Debug.<NAME>". An
     * item that was never saved reads as false.
     */
    public DebugGroups getDebugGroups() {
        final DebugGroups groups = new DebugGroups();
        for (final DebugGroups.Item item: DebugGroups.Item.class.getEnumConstants()) {
            groups.setValue(
                    item,
                    getBoolean("Debug." + item.name(), false));
        }
        return groups;
    }

    public void setDebugGroups(final DebugGroups groups) {
        for (final DebugGroups.Item item: DebugGroups.Item.class.getEnumConstants()) {
            setBoolean("Debug." + item.name(), groups.isSet(item));
        }
    }

    /**
     * Reads Command.1, Command.2 and so on, and stops at the first missing key. If keys 1 and 2
     * exist but 3 does not, it returns two commands, and any Command.4 is never read.
     */
    public List<String> getCommands() {
        final List<String> commands = new ArrayList<>();
        int i = 1;
        String command;
        do {
            command = getString("Command." + i++);
            if (command != null) {
                commands.add(command);
            }
        } while (command != null);
        return commands;
    }

    /**
     * Example: with four saved commands and a new list of two, Command.1 and Command.2 are
     * overwritten, and Command.3 and Command.4 are removed.
     */
    public void setCommands(final List<String> commands) {
        int i = 1;
        for (final String command: commands) {
            setString("Command." + i++, command);
        }
        // Entries of a longer list saved before are removed, so they are not read back.
        while (getString("Command." + i) != null) {
            remove("Command." + i++);
        }
    }

}
