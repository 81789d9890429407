/*
 * Gathers the details for publishing on GenealogyOnline and returns them as a b object. A
 * PublishPanel holds a choice between CREATE and UPDATE, along with name, email, publication code,
 * title, text and image inputs. Changing the choice switches which of these fields can be edited.
 * When the execute action runs b(), the panel checks the inputs and builds the b object, and the
 * dialog hides itself. If the check fails, the dialog stays open. After the dialog closes, callers
 * read the outcome through p().
 */
package nl.oblano.atm.apigo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.d.c.A;
import nl.oblano.application.d.c.F;
import nl.oblano.application.d.c.G;
import nl.oblano.application.d.c.I;
import nl.oblano.application.d.c.i;
import nl.oblano.application.d.c.m;
import nl.oblano.application.d.c.z;
import nl.oblano.application.e.h;
import nl.oblano.application.e.k;
import nl.oblano.atm.a_2;
import nl.oblano.atm.e.b.c;
import nl.oblano.c.o;
import nl.oblano.e.a;

/**
 * Dialog for publishing on GenealogyOnline.
 */

public final class GenealogyOnlineDialog extends c {

    /**
     * Holds every input; b() calls its publish() to turn the entered values into a result.
     */
    private final PublishPanel panel;

    /**
     * Stays null unless b() completes a publish during the current showing, because
     * setVisible(true) clears it.
     */
    private b result;


    public GenealogyOnlineDialog(final a_2 parentWindow) {

        super(parentWindow);
        d(o.a("Title|PublishOnGenealogyOnline"));
        setResizable(true);

        this.panel = new PublishPanel(parentWindow);
        a(o.a("Button|Execute"));

        final i buttonPanel = new i(g(), i());

        add(panel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Packing first and then using the packed size as the minimum lets the user enlarge the
        // resizable dialog but not shrink it below the layout's preferred size.
        pack();
        setMinimumSize(getSize());
    }


    @Override
    public String e() {
        return "GenealogyOnlineDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        // The result is cleared only when the dialog is shown, so hiding it (including from b())
        // keeps the result readable through p().
        if(visible) {
            result = null;
        }
        super.setVisible(visible);
    }

    public b p() {
        return result;
    }

    @Override
    protected void b() {
        try {
            // The result is assigned before hiding, so it is already set by the time the dialog
            // disappears; if publish() throws, this assignment never happens.
            result = panel.publish();
            setVisible(false);
        }
        catch(final a e) {
            h.c(this, e.a());
        }
    }


    //////////////////////////////////////////////////////////////////////////
    // Sub classes
    //////////////////////////////////////////////////////////////////////////

    private static class PublishPanel extends I {

        /**
         * Built from the ActionType constants in declaration order, so CREATE's button is added
         * before UPDATE's.
         */
        private final G<ActionType> typeGroup;
        private final A nameField;
        private final A emailField;
        private final A codeField;
        private final A titleField;
        private final z textArea;
        private final m imagesCheck;

        private final a_2 parent;


        public PublishPanel(final a_2 parent) {
            this.parent = parent;
            // One listener instance is shared by every type button, so any change of choice
            // re-runs updateEditable().
            final ActionHandler listener = new ActionHandler();
            this.typeGroup = new G<>(ActionType.class.getEnumConstants());
            for(final F button : typeGroup.a()) {
                button.addActionListener(listener);
            }
            this.nameField = new A(parent, 20);
            this.emailField = new A(parent, 20);
            this.codeField = new A(parent, 20);
            this.titleField = new A(parent, 20);
            this.textArea = new z();
            this.imagesCheck = new m(o.a("Field|IncludeImages"));
            // No outer insets, fixed gaps of 10 horizontal and 2 vertical, and two columns: labels
            // at preferred width and inputs taking the extra width; "wrap 2" puts each label and
            // input pair on its own row.
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));
            // Layout
            for(final F button : typeGroup.a()) {
                // Each type button spans both columns on its own row.
                add(button, "spanx, wrap");
            }
            add(new JSeparator(), "gaptop 10, gapbottom 10, spanx, growx, pushx, wrap");
            add(new nl.oblano.application.d.c.o(o.a("Field|Name")));
            add(nameField, "growx, pushx");
            add(new nl.oblano.application.d.c.o(o.a("Field|Email")));
            add(emailField, "growx, pushx");
            add(new nl.oblano.application.d.c.o(o.a("Field|PublicationCode")));
            add(codeField, "growx, pushx");
            add(new nl.oblano.application.d.c.o(o.a("Field|Title")));
            add(titleField, "growx, pushx");
            // The Text label wraps so the text area below it can span both columns.
            add(new nl.oblano.application.d.c.o(o.a("Field|Text")), " wrap");
            // "grow, push" gives the text area all extra space when the dialog is enlarged.
            add(k.a(textArea, new Dimension(400, 200)), "spanx, grow, push");
            add(imagesCheck, "spanx");
            // Defaults
            typeGroup.a(ActionType.CREATE);
            updateEditable();
        }

        /**
         * For CREATE, name and email are editable and code is not; for UPDATE, it is the other way
         * round. Title, text and the images box stay editable for both.
         */
        private void updateEditable() {
            final ActionType type = typeGroup.c();
            nameField.setEditable(type == ActionType.CREATE);
            emailField.setEditable(type == ActionType.CREATE);
            codeField.setEditable(type == ActionType.UPDATE);
        }

        /**
         * Empty inputs become null, then only the fields the selected type needs are checked; the
         * first missing one is reported as an a exception built with "Msg|NotSpecified" and that
         * field's label. For example, with CREATE, a filled name and an empty email and title,
         * only Email is reported.
         */
        public b publish() throws a {

            final ActionType type = typeGroup.c();

            String name = nameField.d();
            if(name.isEmpty()) {
                name = null;
            }
            String email = emailField.d();
            if(email.isEmpty()) {
                email = null;
            }
            String code = codeField.d();
            if(code.isEmpty()) {
                code = null;
            }
            String title = titleField.d();
            if(title.isEmpty()) {
                title = null;
            }
            // Only the text area is trimmed here, so text made of whitespace alone becomes null.
            String text = textArea.getText().trim();
            if(text.isEmpty()) {
                text = null;
            }

            // For CREATE, name, email and title are required, checked in that order. For UPDATE,
            // only the code is required, and the title may be null.
            if(type == ActionType.CREATE) {
                if(name == null) {
                    throw new a(new nl.oblano.c.c("Msg|NotSpecified",
                            o.a("Field|Name")));
                } else if(email == null) {
                    throw new a(new nl.oblano.c.c("Msg|NotSpecified",
                            o.a("Field|Email")));
                } else if(title == null) {
                    throw new a(new nl.oblano.c.c("Msg|NotSpecified",
                            o.a("Field|Title")));
                }
            } else {
                if(code == null) {
                    throw new a(new nl.oblano.c.c("Msg|NotSpecified",
                            o.a("Field|PublicationCode")));
                }
            }
            // The switch covers both constants with no default; CREATE discards the code value,
            // and UPDATE discards the name and email values.
            final b result = switch(type) {
                case CREATE -> new b(name, email, title);
                case UPDATE -> new b(code, title);
            };
            // The text may be null, and the images flag is set for both types.
            result.a(text);
            result.a(imagesCheck.isSelected());
            return result;
        }


        //////////////////////////////////////////////////////////////////////////
        // Action listeners
        //////////////////////////////////////////////////////////////////////////

        private class ActionHandler implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent ev) {
                updateEditable();
            }

        }


    }


    /**
     * Declaration order decides the order of the type buttons in the panel.
     */
    private enum ActionType {CREATE, UPDATE}


}
