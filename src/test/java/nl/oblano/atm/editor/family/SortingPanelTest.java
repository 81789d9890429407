/*
 * Checks what SortingPanel.getManualOrder returns after load. It is given a label, a sorting mode
 * and two lists of the same two relatives in opposite orders. With MANUAL the result is the fourth
 * argument's order (second, first); with AUTO it is empty. The choose helper clicks the panel's
 * radio buttons the way a user would, to show that switching to AUTO and back keeps the manual
 * order.
 */
package nl.oblano.atm.editor.family;

import static nl.oblano.atm.AtmTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.relatives.RelativeData;
import nl.oblano.messages.PlainText;

/**
 * The child and partner order dialogs rest on this rule: only a manual sorting yields an order,
 * and it is the order shown, not the automatic one.
 */
class SortingPanelTest {

    /**
     * One family and two relatives, shared by every test. The tests only read them, and the list
     * assertions compare these same instances.
     */
    private static final Family family = new Family(1);
    private static final RelativeData first = new RelativeData(new Person(1), family);
    private static final RelativeData second = new RelativeData(new Person(2), family);

    @Test
    void manualSortingGivesTheShownOrder() {
        final SortingPanel panel = new SortingPanel();
        panel.load(new PlainText("Children"), Sorting.MANUAL, List.of(first, second), List.of(second, first));
        assertEquals(List.of(second, first), panel.getManualOrder());
    }

    @Test
    void choosingAutomaticTwiceKeepsTheManualOrder() {
        final SortingPanel panel = new SortingPanel();
        panel.load(new PlainText("Children"), Sorting.MANUAL, List.of(first, second), List.of(second, first));
        // Choosing AUTO again while it is already selected must not throw away the manual order
        // loaded earlier.
        choose(panel, Sorting.AUTO);
        choose(panel, Sorting.AUTO);
        choose(panel, Sorting.MANUAL);
        assertEquals(List.of(second, first), panel.getManualOrder());
    }

    @Test
    void automaticSortingGivesNoOrder() {
        final SortingPanel panel = new SortingPanel();
        panel.load(new PlainText("Children"), Sorting.AUTO, List.of(first, second), List.of(second, first));
        assertTrue(panel.getManualOrder().isEmpty());
    }

    private static void choose(final SortingPanel panel, final Sorting sorting) {
        // find collects every EnumRadioButton in the panel. Only the button whose enum value is
        // the wanted sorting is clicked, and doClick fires its action as a mouse click would.
        for (final EnumRadioButton<?> button : find(panel, EnumRadioButton.class)) {
            if (button.getEnumValue() == sorting) {
                button.doClick();
            }
        }
    }

}
