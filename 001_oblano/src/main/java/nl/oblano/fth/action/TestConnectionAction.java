/*
 * Menu or toolbar action that prints to standard output whether the application's current
 * connection reports itself as connected; it changes no state and only reads the context.
 */
package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.action.BaseAction;
import nl.oblano.fth.AppContext;
import nl.oblano.i18n.Labels;

public final class TestConnectionAction extends BaseAction {

    private final AppContext context;

    public TestConnectionAction(final AppContext context) {
        super();
        this.context = context;
        setText(Labels.get("Test"));
        setId("TestAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        System.out.println("Connected: " + context.getConnection().isConnected());
    }

}
