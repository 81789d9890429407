package nl.oblano.fth;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.KeyedOption;
import nl.oblano.fth.data.DebugGroups;
import nl.oblano.fth.data.FileLocation;
import nl.oblano.fth.gui.table.local.LocalFileColumn;
import nl.oblano.fth.gui.table.remote.RemoteFileColumn;
import nl.oblano.fth.service.ProgramEnvironment;
import nl.oblano.system.Directories;
import nl.oblano.text.Text;

/**
 * Program preferences, kept in an XML properties file in the administration directory.
 */
public final class Settings extends ApplicationSettings {

    public Settings() {

        super(new File(Directories.getAdministrationDirectory(), "FileTransferHandlerProperties.xml"));

        List<KeyedOption> list = new ArrayList<>();
        // One visibility option per column, keyed like "Table.LocalFile.Column.<id>.Visible". Its
        // default, and whether the user may hide it, come from the column.
        for (final LocalFileColumn column: LocalFileColumn.getColumns()) {
            list.add(
                    new KeyedOption(
                            "Table.LocalFile.Column." + column.getId() + ".Visible",
                            Text.literal(column.getTitleKey()),
                            column.isVisibleByDefault(),
                            column.isHideable()));
        }
        addGroup("LocalFile.Column.Visibility", list);

        list = new ArrayList<>();
        for (final RemoteFileColumn column: RemoteFileColumn.getColumns()) {
            list.add(
                    new KeyedOption(
                            "Table.RemoteFile.Column." + column.getId() + ".Visible",
                            Text.literal(column.getTitleKey()),
                            column.isVisibleByDefault(),
                            column.isHideable()));
        }
        addGroup("RemoteFile.Column.Visibility", list);

    }

    public int getSiteId() {
        // -1 means no site has been chosen yet.
        return get("SiteId", -1);
    }

    public void setSiteId(final int id) {
        set("SiteId", id);
    }

    public String getLocalPath() {
        return get(
                "Path." + FileLocation.LOCAL.name(),
                ProgramEnvironment.getDefaultLocalDirectory().getPath());
    }

    public void setLocalPath(final String path) {
        set("Path." + FileLocation.LOCAL.name(), path);
    }

    /**
     * Per-site paths use keys like "Path.3.LOCAL" for site 3, apart from the general "Path.LOCAL".
     * A negative id yields null, matching setSitePath ignoring it.
     */
    public String getSitePath(final int siteId, final FileLocation location) {
        if (siteId < 0) {
            return null;
        } else {
            return getString(
                    "Path." + siteId + "." + location.name());
        }
    }

    public void setSitePath(final int siteId, final FileLocation location, final String path) {
        if (siteId < 0) {
            return;
        }
        set("Path." + siteId + "." + location.name(), path);
    }

    public DebugGroups getDebugGroups() {
        final DebugGroups groups = new DebugGroups();
        // Every item is read, so an item missing from the file starts disabled.
        for (final DebugGroups.Item item: DebugGroups.Item.class.getEnumConstants()) {
            groups.setEnabled(
                    item,
                    get("Debug." + item.name(), false));
        }
        return groups;
    }

    public void setDebugGroups(final DebugGroups groups) {
        for (final DebugGroups.Item item: DebugGroups.Item.class.getEnumConstants()) {
            set("Debug." + item.name(), groups.isEnabled(item));
        }
    }

    /**
     * Reads Command.1, Command.2, … and stops at the first missing number. With Command.1,
     * Command.2 and Command.4 stored, only two commands are returned.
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

    public void setCommands(final List<String> commands) {
        int i = 1;
        for (final String command: commands) {
            set("Command." + i++, command);
        }
    }

}
