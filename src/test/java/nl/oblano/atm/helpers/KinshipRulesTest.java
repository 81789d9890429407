package nl.oblano.atm.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.RouteType;
import nl.oblano.atm.data.general.TreeBox;
import nl.oblano.atm.data.general.TreeData;

import org.junit.jupiter.api.Test;

/**
 * The routes of the kinship diagram, on a small tree built through the model: grandparents G and M
 * with sons P and Q; P and his wife X have A, Q and his wife Y have B; Z is no relative.
 */
class KinshipRulesTest {

    private final FamilyTree tree = new FamilyTree();
    private final Person g = person("G", Sex.MALE);
    private final Person m = person("M", Sex.FEMALE);
    private final Person p = person("P", Sex.MALE);
    private final Person q = person("Q", Sex.MALE);
    private final Person x = person("X", Sex.FEMALE);
    private final Person y = person("Y", Sex.FEMALE);
    private final Person a = person("A", Sex.FEMALE);
    private final Person b = person("B", Sex.MALE);
    private final Person z = person("Z", Sex.MALE);

    KinshipRulesTest() {
        family(g, m, p, q);
        family(p, x, a);
        family(q, y, b);
    }

    private Person person(final String name, final Sex sex) {
        final Person person = tree.createPerson();
        person.setName(new PersonName(name, "", "Test"));
        person.setSex(sex);
        tree.addPerson(person);
        return person;
    }

    private void family(final Person p1, final Person p2, final Person... children) {
        final Family family = tree.createFamily();
        p1.addPartnerFamily(family);
        p2.addPartnerFamily(family);
        family.setLifeEvent(Relationship.class, new Relationship());
        for (final Person child : children) {
            family.addChild(child);
        }
    }

    @Test
    void cousinsViaSharedAncestor() {
        assertEquals(List.of(a, p, g, q, b), PartnerUtil.findRoute(a, b, RouteType.VIA_SHARED_ANCESTOR));
        final TreeData diagram = PartnerUtil.layoutPath(PartnerUtil.findRoute(a, b, RouteType.VIA_SHARED_ANCESTOR));
        assertEquals(5, diagram.getBoxes().size());
        assertEquals(4, diagram.getLinks().size());
        // A parent step keeps the row of the child, so A and P share the top row
        for (final TreeBox box : diagram.getBoxes()) {
            if (box.getPerson() == a || box.getPerson() == p) {
                assertEquals(0, box.getRow());
            }
        }
    }

    @Test
    void ancestorAndDescendant() {
        assertEquals(List.of(a, p), PartnerUtil.findRoute(a, p, RouteType.VIA_SHARED_ANCESTOR));
        assertEquals(List.of(g, p, a), PartnerUtil.findRoute(g, a, RouteType.VIA_SHARED_ANCESTOR));
    }

    @Test
    void inLawsByRouteType() {
        // Partners only join the unrestricted route; blood relatives go through the children
        final List<Person> unrestricted = PartnerUtil.findRoute(x, y, RouteType.UNRESTRICTED);
        assertEquals(5, unrestricted.size());
        assertEquals(List.of(x, a, p, g, q, b, y), PartnerUtil.findRoute(x, y, RouteType.VIA_BLOOD_RELATIVES));
        // In-laws share no ancestor
        assertTrue(PartnerUtil.findRoute(x, y, RouteType.VIA_SHARED_ANCESTOR).isEmpty());
    }

    @Test
    void noRouteToAStranger() {
        for (final RouteType type : RouteType.values()) {
            assertTrue(PartnerUtil.findRoute(a, z, type).isEmpty());
        }
        assertNull(PartnerUtil.layoutPath(List.of()));
    }

}
