/*
 * Enumerates kinship types, each with a category, a pipe-separated label key and a degree. The
 * constructor derives three sex-specific keys from the base key once, and getLabelKey picks one of
 * them for a given Sex. KinshipRelation.compareWith orders kinships by category code, then by
 * degree, then by declaration order, so both the numbers and the position of the constants affect
 * sorting.
 */
package nl.oblano.atm.data.general;

import nl.oblano.atm.data.genealogy.Sex;

/**
 * Enumerator for the different kinds of kinships.
 */
public enum Kinship {

    /**
     * Within one category a lower degree sorts first, so PARENT (1) precedes GRANDPARENT (2),
     * while any MARRIAGE kinship follows every BLOOD one whatever its degree.
     */
    PARENT( KinshipCategory.BLOOD, "Kinship|Parent", 1 ),
    GRANDPARENT( KinshipCategory.BLOOD, "Kinship|Grandparent", 2 ),
    GREAT_GRANDPARENT( KinshipCategory.BLOOD, "Kinship|GreatGrandparent", 3 ),
    GREAT_GREAT_GRANDPARENT( KinshipCategory.BLOOD, "Kinship|GreatGreatGrandparent", 4 ),
    CHILD( KinshipCategory.BLOOD, "Kinship|Child", 1 ),
    GRANDCHILD( KinshipCategory.BLOOD, "Kinship|Grandchild", 2 ),
    GREAT_GRANDCHILD( KinshipCategory.BLOOD, "Kinship|GreatGrandchild", 3 ),
    /**
     * SIBLING ties with GRANDPARENT on category and on degree 2, so compareWith falls back to
     * declaration order and GRANDPARENT, declared earlier, sorts first. Moving constants changes
     * such orderings.
     */
    SIBLING( KinshipCategory.BLOOD, "Kinship|Sibling", 2 ),
    UNCLE_OR_AUNT( KinshipCategory.BLOOD, "Kinship|UncleOrAunt", 3 ),
    GREAT_UNCLE_OR_AUNT( KinshipCategory.BLOOD, "Kinship|GreatUncleOrAunt", 4 ),
    GREAT_GREAT_UNCLE_OR_AUNT( KinshipCategory.BLOOD, "Kinship|GreatGreatUncleOrAunt", 5 ),
    NEPHEW_OR_NIECE( KinshipCategory.BLOOD, "Kinship|NephewOrNiece", 3 ),
    GRAND_NEPHEW_OR_NIECE( KinshipCategory.BLOOD, "Kinship|GrandNephewOrNiece", 4 ),
    CHILD_OF_UNCLE_AUNT( KinshipCategory.BLOOD, "Kinship|ChildOfUncleAunt", 4 ),
    CHILD_OF_GREAT_UNCLE_AUNT( KinshipCategory.BLOOD, "Kinship|ChildOfGreatUncleAunt", 5 ),
    CHILD_OF_GREAT_GREAT_UNCLE_AUNT( KinshipCategory.BLOOD, "Kinship|ChildOfGreatGreatUncleAunt", 6 ),
    GRANDCHILD_OF_UNCLE_AUNT( KinshipCategory.BLOOD, "Kinship|GrandchildOfUncleAunt", 5 ),
    GREAT_GRANDCHILD_OF_UNCLE_AUNT( KinshipCategory.BLOOD, "Kinship|GreatGrandchildOfUncleAunt", 6 ),
    /**
     * Half kinships insert "Half" after the "Kinship" segment of the key and carry a degree one
     * above their full counterpart, for example HALF_SIBLING 3 against SIBLING 2.
     */
    HALF_SIBLING( KinshipCategory.BLOOD, "Kinship|Half|Sibling", 3 ),
    HALF_NEPHEW_OR_NIECE( KinshipCategory.BLOOD, "Kinship|Half|NephewOrNiece", 4 ),
    HALF_UNCLE_OR_AUNT( KinshipCategory.BLOOD, "Kinship|Half|UncleOrAunt", 4 ),
    HALF_GREAT_UNCLE_OR_AUNT( KinshipCategory.BLOOD, "Kinship|Half|GreatUncleOrAunt", 5 ),
    /**
     * Although it is listed among the half blood kinships, this constant is in the MARRIAGE
     * category. Its category, not its position, places it after every BLOOD kinship when sorted.
     */
    HALF_GREAT_UNCLE_OR_AUNT_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|Half|GreatUncleOrAunt|InLaw", 5 ),
    /**
     * SPOUSE and PARTNER have degree 0, so each sorts first within its own category.
     */
    SPOUSE( KinshipCategory.MARRIAGE, "Kinship|Spouse", 0 ),
    PARENT_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|Parent|InLaw", 1 ),
    GRANDPARENT_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|Grandparent|InLaw", 2 ),
    CHILD_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|Child|InLaw", 1 ),
    GRANDCHILD_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|Grandchild|InLaw", 2 ),
    SIBLING_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|Sibling|InLaw", 2 ),
    UNCLE_OR_AUNT_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|UncleOrAunt|InLaw", 3 ),
    NEPHEW_OR_NIECE_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|NephewOrNiece|InLaw", 3 ),
    GREAT_UNCLE_OR_AUNT_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|GreatUncleOrAunt|InLaw", 4 ),
    CHILD_OF_UNCLE_AUNT_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|ChildOfUncleAunt|InLaw", 4 ),
    CHILD_OF_GREAT_UNCLE_AUNT_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|ChildOfGreatUncleAunt|InLaw", 5 ),
    CHILD_OF_GREAT_GREAT_UNCLE_AUNT_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|ChildOfGreatGreatUncleAunt|InLaw", 6 ),
    HALF_SIBLING_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|Half|Sibling|InLaw", 3 ),
    HALF_UNCLE_OR_AUNT_IN_LAW( KinshipCategory.MARRIAGE, "Kinship|Half|UncleOrAunt|InLaw", 4 ),
    PARTNER( KinshipCategory.PARTNER, "Kinship|Partner", 0 ),
    /**
     * STEP has the highest category code, so step kinships sort after all others.
     */
    STEPPARENT( KinshipCategory.STEP, "Kinship|Stepparent", 1 ),
    STEPGRANDPARENT( KinshipCategory.STEP, "Kinship|Stepgrandparent", 2 ),
    STEPCHILD( KinshipCategory.STEP, "Kinship|Stepchild", 1 ),
    STEPGRANDCHILD( KinshipCategory.STEP, "Kinship|Stepgrandchild", 2 ),
    STEPSIBLING( KinshipCategory.STEP, "Kinship|Stepsibling", 2 );

    /**
     * The codes run BLOOD 0, MARRIAGE 1, PARTNER 2, STEP 3. compareWith subtracts them, and with
     * values this small the difference cannot overflow.
     */
    public enum KinshipCategory {

        BLOOD( 0 ), MARRIAGE( 1 ), PARTNER( 2 ), STEP( 3 );

        private final int code;

        KinshipCategory( final int code ) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }

    private final KinshipCategory category;
    private final String maleKey;
    private final String femaleKey;
    private final String neutralKey;
    private final int degree;

    /**
     * Each key gets one suffix per sex, so "Kinship|Parent|InLaw" becomes
     * "Kinship|Parent|InLaw|SM", "...|SF" and "...|SX". They are built once, so getLabelKey only
     * selects among them.
     */
    Kinship( final KinshipCategory category, final String key, final int degree ) {
        this.category = category;
        this.degree = degree;
        maleKey = key + "|SM";
        femaleKey = key + "|SF";
        neutralKey = key + "|SX";
    }

    /**
     * Returns the category of the kinship.
     * @return the category of the kinship
     */
    public KinshipCategory getCategory() {
        return category;
    }

    /**
     * Returns the degree of the kinship.
     * @return the degree of the kinship
     */
    public int getDegree() {
        return degree;
    }

    /**
     * Returns the label key of the kinship for the given value of the given sex.
     * @param sex  the sex for which the key must be returned
     * @return the key of the kinship for the given sex
     */
    public String getLabelKey( final Sex sex ) {
        // A switch expression without a default must cover every Sex constant, so these cases are
        // exhaustive. A null sex makes the switch throw NullPointerException.
        return switch ( sex ) {
            case MALE -> maleKey;
            case FEMALE -> femaleKey;
            // INTERSEX and UNKNOWN share the neutral "|SX" key.
            case INTERSEX, UNKNOWN -> neutralKey;
        };
    }

}
