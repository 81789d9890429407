/*
 * Form for editing one site's connection settings: host, protocol, port, file name encoding,
 * credentials, key file, and local and remote start folders. setData copies a Site into the
 * fields, or resets them to FTP defaults on null. getData builds a new Site from the fields,
 * carrying over the record id and site name kept from the last setData. When file buttons are
 * requested, chooser buttons fill the read-only key file and local start fields, and changing the
 * protocol resets the port. The form starts read-only until setEnabled(true) is called.
 */
package nl.oblano.fth.connection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.fth.Formats;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.Site;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;

/**
 * Panel for configuring sites.
 */
public final class ConnectionPanel extends BorderedPanel {

    private static final Icon fileChooserIcon = IconLibrary.getSmallIcon(IconLibrary.IconName.FILE_CHOOSER);

    private final MainWindow context;
    private final PopupTextField hostField;
    private final JComboBox<Protocol> protocolBox;
    private final IntegerField portField;
    private final JComboBox<Charset> encodingBox;
    private final PopupTextField userField;
    private final JPasswordField passwordField;
    private final PopupTextField keyFileField;
    private final PopupTextField localStartField;
    private final PopupTextField remoteStartField;

    /**
     * These stay null when the panel is built without file buttons; setEnabled checks for that.
     */
    private LightToolButton keyFileButton;
    private LightToolButton localStartButton;

    /**
     * -1 marks a site without an id yet. getData then draws a new id from the configuration and
     * stores it here, so later calls reuse it.
     */
    private int recordId;
    /**
     * Name of the loaded site. Null means no site is loaded, and getData then returns null.
     */
    private String remotePath;


    public ConnectionPanel(final MainWindow context, final boolean showFileButtons) {

        this.context = context;

        hostField = new PopupTextField(context, 30);
        protocolBox = new JComboBox<>(Protocol.class.getEnumConstants());
        portField = new IntegerField(15);
        encodingBox = new JComboBox<>(Formats.CHARSETS);
        userField = new PopupTextField(context, 30);
        passwordField = new JPasswordField(30);
        // The key file and local start fields are read-only; their text comes only from setData or
        // the chooser buttons.
        keyFileField = new PopupTextField(30);
        keyFileField.setEditable(false);
        localStartField = new PopupTextField(30);
        localStartField.setEditable(false);

        // Both buttons share one listener, which tells them apart by the event source.
        if (showFileButtons) {
            final FileChooserListener listener = new FileChooserListener();
            keyFileButton = new LightToolButton(fileChooserIcon);
            keyFileButton.addActionListener(listener);
            localStartButton = new LightToolButton(fileChooserIcon);
            localStartButton.addActionListener(listener);
        }
        remoteStartField = new PopupTextField(context, 30);

        // Three columns: preferred-width labels, a growing field column, and a preferred-width
        // column for the chooser buttons. The gaps are fixed by the '!' marks.
        final MigLayout layout = new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][grow][pref]");
        this.setLayout(layout);

        // spanX lets the separators cross all three columns; growX makes a field fill the middle
        // column.
        final String spanX = "spanx, growx, pushx";
        final String growX = "growx, pushx";

        this.add(new ValueLabel(Literals.literal("Field|HostName")));
        this.add(hostField, growX + ", wrap");

        this.add(new ValueLabel(Literals.literal("Field|Protocol")));
        // The size group gives the protocol, port and encoding controls one common size.
        this.add(protocolBox, "sg, wrap");

        this.add(new ValueLabel(Literals.literal("Field|Port")));
        this.add(portField, "sg, wrap");

        this.add(new ValueLabel(Literals.literal("Field|FileNameEncoding")));
        this.add(encodingBox, "sg, wrap");

        this.add(new JSeparator(), "gaptop 10, gapbottom 10, " + spanX + ", wrap");

        this.add(new ValueLabel(Literals.literal("Field|UserName")));
        this.add(userField, growX + ", wrap");

        this.add(new ValueLabel(Literals.literal("Field|Password")));
        this.add(passwordField, growX + ", wrap");

        this.add(new ValueLabel(Literals.literal("Field|PrivateKeyFile")));
        // With buttons, the field and its button share the row and the button ends it. Without
        // buttons, the field ends the row itself.
        if (showFileButtons) {
            this.add(keyFileField, growX);
            this.add(keyFileButton, "wrap");
        } else {
            this.add(keyFileField, growX + ", wrap");
        }

        this.add(new JSeparator(), "gaptop 10, gapbottom 10, " + spanX + ", wrap");

        this.add(new ValueLabel(Literals.literal("Field|LocalStart")));
        if (showFileButtons) {
            this.add(localStartField, growX);
            this.add(localStartButton, "wrap");
        } else {
            this.add(localStartField, growX + ", wrap");
        }

        this.add(new ValueLabel(Literals.literal("Field|RemoteStart")));
        this.add(remoteStartField, growX + ", wrap");

        // The port reset on protocol change is wired up only together with the file buttons.
        if (showFileButtons) {
            protocolBox.addActionListener(new ProtocolListener());
        }

        // This calls the overridden setEnabled, so the text fields start non-editable and the
        // combo boxes start disabled.
        this.setEnabled(false);

    }

    /**
     * Text fields are toggled through setEditable rather than disabled, so their text stays
     * readable. The key file and local start fields stay read-only either way; only their buttons
     * follow the flag. The password field's editability also decides whether setData shows the
     * stored password or a mask, so call this before setData.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        hostField.setEditable(enabled);
        protocolBox.setEnabled(enabled);
        portField.setEditable(enabled);
        encodingBox.setEnabled(enabled);
        userField.setEditable(enabled);
        passwordField.setEditable(enabled);
        remoteStartField.setEditable(enabled);
        if (keyFileButton != null) {
            keyFileButton.setEnabled(enabled);
        }
        if (localStartButton != null) {
            localStartButton.setEnabled(enabled);
        }
    }

    /**
     * Returns null when no site is loaded, or when the port field holds an invalid value; in that
     * case the error is shown first. The id is assigned before the port check, so a failed call
     * still keeps the new id for the next try. A blank host becomes null, and blank optional
     * fields are left unset on the Site.
     */
    public Site getData() {

        if (remotePath == null) {
            return null;
        }

        if (recordId == -1) {
            recordId = context.getConfiguration().nextId();
        }
        int port = -1;
        try {
            port = portField.getValue();
        } catch (AppException e) {
            MessageDialogs.showException(context, e);
            return null;
        }
        String host = hostField.getTrimmedText();
        if (host.isEmpty()) {
            host = null;
        }
        final Site site = new Site(recordId, remotePath, host, (Protocol) protocolBox.getSelectedItem());
        site.setPort(port);
        site.setCharset((Charset) encodingBox.getSelectedItem());
        if (!userField.getTrimmedText().isEmpty()) {
            site.setUser(userField.getTrimmedText());
        }
        if (passwordField.getPassword().length != 0) {
            site.setPassword(passwordField.getPassword());
        }
        if (!keyFileField.getTrimmedText().isEmpty()) {
            site.setKeyFile(new File(keyFileField.getTrimmedText()));
        }
        if (!localStartField.getTrimmedText().isEmpty()) {
            site.setLocalStartFolder(new File(localStartField.getTrimmedText()));
        }
        if (!remoteStartField.getTrimmedText().isEmpty()) {
            site.setRemoteStartFolder(remoteStartField.getTrimmedText());
        }

        return site;

    }

    /**
     * A null site resets the form for a new site: id -1, no name, FTP with its default port, and
     * the default charset. After that reset, getData returns null until a named site is loaded.
     */
    public void setData(final Site site) {
        if (site != null) {
            recordId = site.getId();
            remotePath = site.getName();
            hostField.setText(site.getHost());
            // Selecting a protocol fires the combo box's action event, which in file-button mode
            // resets the port to that protocol's default. The site's own port is therefore set
            // after it, as is the FTP default port in the reset branch.
            protocolBox.setSelectedItem(site.getProtocol());
            portField.setValue(site.getPort());
            encodingBox.setSelectedItem(site.getCharset());
            userField.setText(site.getUser());
            // The real password is shown only while the field is editable; otherwise a fixed mask
            // of x characters fills it.
            if (site.getPassword() != null) {
                if (passwordField.isEditable()) {
                    passwordField.setText(String.valueOf(site.getPassword()));
                } else {
                    passwordField.setText("xxxxxxxxxxxxxxxxxxxx");
                }
            } else {
                passwordField.setText(null);
            }
            // Paths are shown in the form FileUtils.normalizedPath gives. An absent key file or
            // start folder clears its field.
            if (site.getKeyFile() != null) {
                keyFileField.setText(FileUtils.normalizedPath(site.getKeyFile()));
            } else {
                keyFileField.setText(null);
            }
            if (site.getLocalStartFolder() != null) {
                localStartField.setText(FileUtils.normalizedPath(site.getLocalStartFolder()));
            } else {
                localStartField.setText(null);
            }
            remoteStartField.setText(site.getRemoteStartFolder());
        } else {
            recordId = -1;
            remotePath = null;
            hostField.setText(null);
            protocolBox.setSelectedItem(Protocol.FTP);
            portField.setValue(Protocol.FTP.getDefaultPort());
            encodingBox.setSelectedItem(Formats.CHARSET);
            userField.setText(null);
            passwordField.setText(null);
            keyFileField.setText(null);
            localStartField.setText(null);
            remoteStartField.setText(null);
        }
    }


    /**
     * Any protocol selection, by the user or by setData, overwrites the port with the new
     * protocol's default, so a custom port is lost on switching.
     */
    private class ProtocolListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            final Protocol protocol = (Protocol) protocolBox.getSelectedItem();
            portField.setValue(protocol.getDefaultPort());
        }

    }


    /**
     * The chooser dialog is created on the first click and reused afterwards. A click from the key
     * file button selects files; any other source, the local start button, selects directories. A
     * null selection leaves the field unchanged.
     */
    private class FileChooserListener implements ActionListener {

        private FileChooserDialog fileDialog;

        @Override
        public void actionPerformed(final ActionEvent e) {

            if (fileDialog == null) {
                fileDialog = new FileChooserDialog(context);
                fileDialog.setApproveText(Literals.literal("Button|Select"));
                fileDialog.setAllFilesOptionVisible(false);
            }

            if (e.getSource() == keyFileButton) {
                fileDialog.setDialogTitle(Literals.literal("Title|SelectKeyFile"));
                fileDialog.setSelectionMode(FileChooserDialog.SelectionMode.FILES);
            } else {
                fileDialog.setDialogTitle(Literals.literal("Title|SelectStartDirectory"));
                fileDialog.setSelectionMode(FileChooserDialog.SelectionMode.DIRECTORIES);
            }

            fileDialog.setVisible(true);
            final File file = fileDialog.getSelectedFile();

            if (file != null) {
                if (e.getSource() == keyFileButton) {
                    keyFileField.setText(FileUtils.normalizedPath(file));
                } else {
                    localStartField.setText(FileUtils.normalizedPath(file));
                }
            }

        }
    }

}
