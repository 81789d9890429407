/*
 * Asks for a site name. setName prefills the text field, onShown moves focus into it, and confirm
 * closes the dialog only when the entered text is not empty, storing that text for getName.
 */
package nl.oblano.fth.site;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.component.ButtonBar;
import nl.oblano.application.swing.component.ChooserPanelBase;
import nl.oblano.application.swing.component.Label;
import nl.oblano.application.swing.component.TextField;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;
import nl.oblano.fth.MainFrame;

/**
 * This class represents a dialog for getting the
 * name of a site.
 */

public class SiteNameDialog extends BaseDialog{

    private final SiteNamePanel nameField;
    /**
     * Text stored by the latest confirm; it is set even when empty, but then the dialog does not
     * close.
     */
    private String name;

    public SiteNameDialog(final SiteConfigurationDialog owner){
        super(owner);
        setTitleSource(TextKeys.keyOf("Title|Site"));
        nameField = new SiteNamePanel(owner.getMainFrame());
        ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(nameField, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }


    @Override
    public String getName(){
        return name;
    }

    @Override
    public void setName(final String newName){
        nameField.setName(newName);
    }

    @Override
    protected void onShown(){
        nameField.focusName();
    }

    @Override
    protected void confirm(){
        name = nameField.getName();
        // Empty text shows a warning and keeps the dialog open, so a closed dialog that was not
        // cancelled always has a non-empty name.
        if(name.isEmpty()){
            Dialogs.showWarning(this,
                    new KeyedMessage("Msg|NotSpecified", TextKeys.keyOf("Field|Name")));
        }else{
            setVisible(false);
        }
    }


    /**
     * Static because it uses no state of the dialog; its getName and setName override Component's
     * to read and write the text field.
     */
    private static class SiteNamePanel extends ChooserPanelBase{

        private final TextField nameText;

        SiteNamePanel(final MainFrame mainFrame){
            nameText = new TextField(mainFrame, 30);
            setLayout(new MigLayout("insets 15 0 15 0, gapx 10!"));
            add(new Label(TextKeys.keyOf("Field|Name")));
            add(nameText);
        }

        public void focusName(){
            nameText.requestFocusInWindow();
        }

        @Override
        public String getName(){
            return nameText.getValue();
        }

        @Override
        public void setName(final String name){
            nameText.setText(name);
        }

    }

}
