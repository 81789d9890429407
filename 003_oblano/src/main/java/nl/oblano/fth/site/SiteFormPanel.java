/*
 * Shows the fields of one RemoteSite and turns the edited fields back into a new RemoteSite.
 * loadSite fills the fields from a site, or for null resets them to FTP defaults; it also
 * remembers the site's id and name. buildSite reads the fields into a fresh RemoteSite with that
 * id and name and leaves optional values unset when their text is empty. The allowChoosing flag
 * adds file chooser buttons for the key file and the local start directory, and makes a protocol
 * change reset the port. Editing starts off; setEnabled switches it.
 */
package nl.oblano.fth.site;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.component.ArrowButton;
import nl.oblano.application.swing.component.ChooserPanelBase;
import nl.oblano.application.swing.component.Label;
import nl.oblano.application.swing.component.NumberField;
import nl.oblano.application.swing.component.TextField;
import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.FileChooserDialog.SelectionMode;
import nl.oblano.application.gui.Icons;
import nl.oblano.application.gui.Icons.IconKey;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;
import nl.oblano.fth.MainFrame;
import nl.oblano.fth.FileNameEncodings;
import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.RemoteSite;

/**
 * This class is a panel containing fields for displaying
 * and editing site information.
 */

public final class SiteFormPanel extends ChooserPanelBase{

    /**
     * One icon instance is shared by every panel's chooser buttons.
     */
    private final static Icon fileChooserIcon = Icons.getIcon(IconKey.FILE_CHOOSER);

    private final TextField hostField;
    private final JComboBox<Protocol> protocolBox;
    private final NumberField portField;
    private final JComboBox<Charset> encodingBox;
    private final TextField userField;
    private final JPasswordField passwordField;
    private final TextField privateKeyField;
    private final TextField localStartField;
    private final TextField remoteStartField;
    /**
     * Not final because they exist only when allowChoosing is true; otherwise they stay null,
     * hence the null checks in setEnabled.
     */
    private ArrowButton privateKeyButton;
    private ArrowButton localStartButton;

    private final MainFrame mainFrame;

    /**
     * siteId -1 means the loaded site has no id yet, and siteName null means no site is loaded, in
     * which case buildSite returns null.
     */
    private int siteId;
    private String siteName;


    public SiteFormPanel(final MainFrame mainFrame, final boolean allowChoosing){
        this.mainFrame = mainFrame;

        // Create fields
        hostField = new TextField(mainFrame, 30);
        protocolBox = new JComboBox<>(Protocol.class.getEnumConstants());
        portField = new NumberField(15);
        encodingBox = new JComboBox<>(FileNameEncodings.CHARSETS);
        userField = new TextField(mainFrame, 30);
        passwordField = new JPasswordField(30);
        // The key file and local start fields are read-only and can only be filled through the
        // chooser buttons, whatever setEnabled says.
        privateKeyField = new TextField(30);
        privateKeyField.setEditable(false);
        localStartField = new TextField(30);
        localStartField.setEditable(false);
        if(allowChoosing){
            FileChooserListener fileListener = new FileChooserListener();
            privateKeyButton = new ArrowButton(fileChooserIcon);
            privateKeyButton.addActionListener(fileListener);
            localStartButton = new ArrowButton(fileChooserIcon);
            localStartButton.addActionListener(fileListener);
        }
        remoteStartField = new TextField(mainFrame, 30);

        // Set size
        int fieldWidth = portField.getPreferredSize().width;
        Dimension size = protocolBox.getPreferredSize();
        size.width = fieldWidth;
        protocolBox.setPreferredSize(size);
        encodingBox.setPreferredSize(size);

        // Start building layout
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!", "[label][grow][pref]"));

        add(new Label(TextKeys.keyOf("Field|HostName")));
        add(hostField, "growx, pushx, wrap");

        add(new Label(TextKeys.keyOf("Field|Protocol")));
        add(protocolBox, "wrap");

        add(new Label(TextKeys.keyOf("Field|Port")));
        add(portField, "wrap");

        add(new Label(TextKeys.keyOf("Field|FileNameEncoding")));
        add(encodingBox, "wrap");

        // The separator spans all columns and adds extra space above and below to split the
        // connection fields from the login fields.
        add(new JSeparator(), "gaptop 10, gapbottom 10, spanx, growx, pushx, wrap");

        add(new Label(TextKeys.keyOf("Field|UserName")));
        add(userField, "growx, pushx, wrap");

        add(new Label(TextKeys.keyOf("Field|Password")));
        add(passwordField, "growx, pushx, wrap");

        add(new Label(TextKeys.keyOf("Field|PrivateKeyFile")));
        if(allowChoosing){
            add(privateKeyField, "growx, pushx");
            add(privateKeyButton, "wrap");
        }else{
            add(privateKeyField, "growx, pushx, wrap");
        }

        add(new JSeparator(), "gaptop 10, gapbottom 10, spanx, growx, pushx, wrap");

        add(new Label(TextKeys.keyOf("Field|LocalStart")));
        if(allowChoosing){
            add(localStartField, "growx, pushx");
            add(localStartButton, "wrap");
        }else{
            add(localStartField, "growx, pushx, wrap");
        }

        add(new Label(TextKeys.keyOf("Field|RemoteStart")));
        add(remoteStartField, "growx, pushx, wrap");

        // Listeners
        if(allowChoosing){
            // loadSite selects a protocol before it sets the port, so this listener's default port
            // is overwritten by the stored port.
            protocolBox.addActionListener(new ProtocolListener());
        }

        // Initially not editable
        setEnabled(false);
    }

    @Override
    public void setEnabled(final boolean fl){
        hostField.setEditable(fl);
        protocolBox.setEnabled(fl);
        portField.setEditable(fl);
        encodingBox.setEnabled(fl);
        userField.setEditable(fl);
        passwordField.setEditable(fl);
        remoteStartField.setEditable(fl);
        if(privateKeyButton != null){
            privateKeyButton.setEnabled(fl);
        }
        if(localStartButton != null){
            localStartButton.setEnabled(fl);
        }
    }

    /**
     * Returns null when no site is loaded. An empty host becomes null so the site can be reported
     * as missing a host name; empty user, password, key file, local and remote start fields leave
     * those values unset.
     */
    public RemoteSite buildSite(){
        if(siteName == null){
            return null;
        }
        // An id is asked for only once; it is kept in siteId, so later builds of the same site
        // reuse it.
        if(siteId == -1){
            siteId = mainFrame.getSiteManager().createSiteId();
        }
        String host = hostField.getValue();
        if(host.isEmpty()){
            host = null;
        }
        RemoteSite site = new RemoteSite(
                siteId, siteName, host, (Protocol) protocolBox.getSelectedItem());
        site.setPort(portField.getNumber());
        site.setFileNameEncoding((Charset) encodingBox.getSelectedItem());
        if(!userField.getValue().isEmpty()){
            site.setUserName(userField.getValue());
        }
        if(passwordField.getPassword().length != 0){
            site.setPassword(passwordField.getPassword());
        }
        if(!privateKeyField.getValue().isEmpty()){
            site.setPrivateKeyFile(new File(privateKeyField.getValue()));
        }
        if(!localStartField.getValue().isEmpty()){
            site.setLocalStartDirectory(new File(localStartField.getValue()));
        }
        if(!remoteStartField.getValue().isEmpty()){
            site.setRemoteStartDirectory(remoteStartField.getValue());
        }
        return site;
    }

    /**
     * For a site with a password, an editable field shows the real password and a locked field
     * shows a fixed mask string. Missing key file or local directory clears those fields.
     */
    public void loadSite(final RemoteSite site){
        if(site != null){
            siteId = site.getId();
            siteName = site.getName();

            hostField.setText(site.getHostName());
            protocolBox.setSelectedItem(site.getProtocol());
            // The port is set after the protocol so the protocol listener's default does not
            // replace the stored port.
            portField.setNumber(site.getPort());
            encodingBox.setSelectedItem(site.getFileNameEncoding());

            userField.setText(site.getUserName());
            if(site.getPassword() != null){
                if(passwordField.isEditable()){
                    passwordField.setText(String.valueOf(site.getPassword()));
                }else{
                    passwordField.setText("xxxxxxxxxxxxxxxxxxxx");
                }
            }else{
                passwordField.setText(null);
            }
            if(site.getPrivateKeyFile() != null){
                privateKeyField.setText(FileNames.getPath(site.getPrivateKeyFile()));
            }else{
                privateKeyField.setText(null);
            }
            if(site.getLocalStartDirectory() != null){
                localStartField.setText(FileNames.getPath(site.getLocalStartDirectory()));
            }else{
                localStartField.setText(null);
            }

            remoteStartField.setText(site.getRemoteStartDirectory());
        }else{
            // With no site, the panel resets to FTP with its default port and the default file
            // name encoding, and clears every text field.
            siteId = -1;
            siteName = null;

            hostField.setText(null);
            protocolBox.setSelectedItem(Protocol.FTP);
            portField.setNumber(Protocol.FTP.getDefaultPort());
            encodingBox.setSelectedItem(FileNameEncodings.DEFAULT_CHARSET);

            userField.setText(null);
            passwordField.setText(null);

            privateKeyField.setText(null);

            localStartField.setText(null);

            remoteStartField.setText(null);
        }
    }


    /**
     * Each protocol selection replaces whatever port was entered with that protocol's default
     * port.
     */
    private class ProtocolListener implements ActionListener{

        @Override
        public void actionPerformed(final ActionEvent evt){
            Protocol protocol = (Protocol) protocolBox.getSelectedItem();
            portField.setNumber(protocol.getDefaultPort());
        }
    }

    /**
     * One chooser dialog is created on first use and reused for both buttons; title and selection
     * mode are set on every use, files for the key button and directories for the other. A null
     * selected file leaves the field unchanged.
     */
    private class FileChooserListener implements ActionListener{

        private FileChooserDialog fileDialog;


        @Override
        public void actionPerformed(final ActionEvent evt){
            if(fileDialog == null){
                fileDialog = new FileChooserDialog(mainFrame);
                fileDialog.setApproveButtonText(TextKeys.keyOf("Button|Select"));
                fileDialog.setAllFilesFilterEnabled(false);
            }
            if(evt.getSource() == privateKeyButton){
                fileDialog.setTitleSource(TextKeys.keyOf("Title|SelectKeyFile"));
                fileDialog.setSelectionMode(SelectionMode.FILES);
            }else{
                fileDialog.setTitleSource(TextKeys.keyOf("Title|SelectStartDirectory"));
                fileDialog.setSelectionMode(SelectionMode.DIRECTORIES);
            }
            fileDialog.setVisible(true);
            File selectedFile = fileDialog.getSelectedFile();
            if(selectedFile != null){
                if(evt.getSource() == privateKeyButton){
                    privateKeyField.setText(FileNames.getPath(selectedFile));
                }else{
                    localStartField.setText(FileNames.getPath(selectedFile));
                }
            }
        }
    }

}
