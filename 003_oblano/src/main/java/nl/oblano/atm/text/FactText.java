/*
 * Shows a fact as the "Text|FactType" message, filled with the free category for miscellaneous
 * facts and with the translated type name otherwise; translation runs on each toString call.
 */
package nl.oblano.atm.text;

import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;

public final class FactText implements TextItem {

    private final Fact fact;


    public FactText(final Fact fact) {
        this.fact = fact;
    }

    @Override
    public String toString() {
        if (fact.getType() == Fact.Type.MISCELLANEOUS) {
            return Messages.translate("Text|FactType", fact.getCategory());
        } else {
            return Messages.translate("Text|FactType", Messages.translateEnum(fact.getType()));
        }
    }
}
