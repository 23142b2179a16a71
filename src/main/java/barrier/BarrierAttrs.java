/*
 * Holds the attribute id arrays and position constants that Barrier.init relies on. barrierAttrIds
 * is passed to obtainStyledAttributes, and typeAttr and allowsGoneWidgetsAttr are compared with
 * the positions TypedArray.getIndex returns, which are offsets into that same array. The class
 * declares only static final constants.
 */
package barrier;

public final class BarrierAttrs {
    /**
     * Sixty ids in ascending order. Because Barrier.init passes this array to
     * obtainStyledAttributes, getIndex reports each attribute by its position here, from 0 to 59.
     * Adding, removing or reordering an entry shifts every later position, so typeAttr and
     * allowsGoneWidgetsAttr would then have to be moved to match or Barrier.init would read a
     * different attribute.
     */
    public static final int[] barrierAttrIds = {16842948, 16843039, 16843040, 16843071, 16843072, 2130903102, 2130903103, 2130903153, 2130903209,
            2130903210, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903365, 2130903366,
            2130903367, 2130903368, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374,
            2130903375, 2130903376, 2130903377, 2130903378, 2130903379, 2130903380, 2130903381, 2130903382,
            2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903389, 2130903390,
            2130903391, 2130903392, 2130903393, 2130903394, 2130903395, 2130903396, 2130903397, 2130903398,
            2130903399, 2130903400, 2130903402, 2130903403, 2130903404, 2130903405, 2130903406, 2130903407,
            2130903408, 2130903409, 2130903412};
    /**
     * Two ids kept apart from the larger arrays; neither value appears in barrierAttrIds or
     * barrierStyleableIds.
     */
    public static final int[] barrierIntIds = {2130903211, 2130903259};
    /**
     * Eighty ids, also ascending, with positions 0 to 79. It shares its first entry and most later
     * entries with barrierAttrIds, but it has extra ids in between, so a position does not name
     * the same id in both arrays; position 5, for example, holds a different id in each.
     */
    public static final int[] barrierStyleableIds = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903102, 2130903103,
            2130903153, 2130903210, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903365,
            2130903366, 2130903367, 2130903368, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373,
            2130903374, 2130903375, 2130903376, 2130903377, 2130903378, 2130903379, 2130903380, 2130903381,
            2130903382, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903389,
            2130903390, 2130903391, 2130903392, 2130903393, 2130903394, 2130903395, 2130903396, 2130903397,
            2130903398, 2130903399, 2130903400, 2130903402, 2130903403, 2130903404, 2130903405, 2130903406,
            2130903407, 2130903408, 2130903409};
    /**
     * One-entry array whose id is also the first entry of barrierAttrIds and barrierStyleableIds,
     * so position 0 names the same id in all three.
     */
    public static final int[] barrierSingleIds = {16842948};
    // Positions of single attributes within the styleable arrays above
    public static final int allowsGoneWidgetsAttr = 5;
    /**
     * Each attrIndex constant holds the number in its name, between 0 and 59, so it fits the 60
     * positions of barrierAttrIds. Positions 5, 6 and 7 have no attrIndex constant; 5 and 6 are
     * named by allowsGoneWidgetsAttr and typeAttr instead.
     */
    public static final int attrIndex0 = 0;
    public static final int attrIndex1 = 1;
    public static final int attrIndex2 = 2;
    public static final int attrIndex3 = 3;
    public static final int attrIndex4 = 4;
    public static final int attrIndex58 = 58;
    public static final int attrIndex59 = 59;
    public static final int attrIndex8 = 8;
    /**
     * Each styleableIndex constant likewise holds the number in its name, between 0 and 79,
     * matching the 80 positions of barrierStyleableIds. Positions 9 to 12, 31 and 32 have none.
     */
    public static final int styleableIndex56 = 56;
    public static final int attrIndex9 = 9;
    public static final int styleableIndex57 = 57;
    public static final int attrIndex10 = 10;
    public static final int styleableIndex0 = 0;
    public static final int styleableIndex58 = 58;
    public static final int attrIndex11 = 11;
    public static final int styleableIndex1 = 1;
    public static final int styleableIndex59 = 59;
    public static final int attrIndex12 = 12;
    public static final int styleableIndex2 = 2;
    public static final int styleableIndex60 = 60;
    public static final int attrIndex13 = 13;
    public static final int styleableIndex3 = 3;
    public static final int styleableIndex61 = 61;
    public static final int attrIndex14 = 14;
    public static final int styleableIndex4 = 4;
    public static final int styleableIndex62 = 62;
    public static final int attrIndex15 = 15;
    public static final int styleableIndex5 = 5;
    public static final int styleableIndex63 = 63;
    public static final int attrIndex16 = 16;
    public static final int styleableIndex6 = 6;
    public static final int styleableIndex64 = 64;
    public static final int attrIndex17 = 17;
    public static final int styleableIndex7 = 7;
    public static final int styleableIndex65 = 65;
    public static final int attrIndex18 = 18;
    public static final int styleableIndex8 = 8;
    public static final int styleableIndex66 = 66;
    public static final int attrIndex19 = 19;
    public static final int styleableIndex13 = 13;
    public static final int styleableIndex67 = 67;
    /**
     * Position 6 of barrierAttrIds; Barrier.init reads it with getInt, default 0, and hands the
     * value to setType.
     */
    public static final int typeAttr = 6;
    public static final int attrIndex20 = 20;
    public static final int styleableIndex14 = 14;
    public static final int styleableIndex68 = 68;
    public static final int attrIndex21 = 21;
    public static final int styleableIndex15 = 15;
    public static final int styleableIndex69 = 69;
    public static final int attrIndex22 = 22;
    public static final int styleableIndex16 = 16;
    public static final int styleableIndex70 = 70;
    public static final int attrIndex23 = 23;
    public static final int styleableIndex17 = 17;
    public static final int styleableIndex71 = 71;
    public static final int attrIndex24 = 24;
    public static final int styleableIndex18 = 18;
    public static final int styleableIndex72 = 72;
    public static final int attrIndex25 = 25;
    public static final int styleableIndex19 = 19;
    public static final int styleableIndex73 = 73;
    public static final int attrIndex26 = 26;
    public static final int styleableIndex20 = 20;
    public static final int styleableIndex74 = 74;
    public static final int attrIndex27 = 27;
    public static final int styleableIndex21 = 21;
    public static final int styleableIndex75 = 75;
    public static final int attrIndex28 = 28;
    public static final int styleableIndex22 = 22;
    public static final int styleableIndex76 = 76;
    public static final int attrIndex29 = 29;
    public static final int styleableIndex23 = 23;
    public static final int styleableIndex77 = 77;
    public static final int attrIndex30 = 30;
    public static final int styleableIndex24 = 24;
    public static final int styleableIndex78 = 78;
    public static final int attrIndex31 = 31;
    public static final int styleableIndex25 = 25;
    public static final int styleableIndex79 = 79;
    public static final int attrIndex32 = 32;
    public static final int styleableIndex26 = 26;
    public static final int attrIndex33 = 33;
    public static final int styleableIndex27 = 27;
    public static final int attrIndex34 = 34;
    public static final int styleableIndex28 = 28;
    public static final int attrIndex35 = 35;
    public static final int styleableIndex29 = 29;
    public static final int attrIndex36 = 36;
    public static final int styleableIndex30 = 30;
    public static final int attrIndex37 = 37;
    public static final int styleableIndex33 = 33;
    public static final int attrIndex38 = 38;
    public static final int styleableIndex34 = 34;
    public static final int attrIndex39 = 39;
    public static final int styleableIndex35 = 35;
    public static final int attrIndex40 = 40;
    public static final int styleableIndex36 = 36;
    public static final int attrIndex41 = 41;
    public static final int styleableIndex37 = 37;
    public static final int attrIndex42 = 42;
    public static final int styleableIndex38 = 38;
    public static final int attrIndex43 = 43;
    public static final int styleableIndex39 = 39;
    public static final int attrIndex44 = 44;
    public static final int styleableIndex40 = 40;
    public static final int attrIndex45 = 45;
    public static final int styleableIndex41 = 41;
    public static final int attrIndex46 = 46;
    public static final int styleableIndex42 = 42;
    public static final int attrIndex47 = 47;
    public static final int styleableIndex43 = 43;
    public static final int attrIndex48 = 48;
    public static final int styleableIndex44 = 44;
    public static final int attrIndex49 = 49;
    public static final int styleableIndex45 = 45;
    public static final int attrIndex50 = 50;
    public static final int styleableIndex46 = 46;
    public static final int attrIndex51 = 51;
    public static final int styleableIndex47 = 47;
    public static final int attrIndex52 = 52;
    public static final int styleableIndex48 = 48;
    public static final int attrIndex53 = 53;
    public static final int styleableIndex49 = 49;
    public static final int attrIndex54 = 54;
    public static final int styleableIndex50 = 50;
    public static final int attrIndex55 = 55;
    public static final int styleableIndex51 = 51;
    public static final int attrIndex56 = 56;
    public static final int styleableIndex52 = 52;
    public static final int attrIndex57 = 57;
    public static final int styleableIndex53 = 53;
    public static final int styleableIndex54 = 54;
    public static final int styleableIndex55 = 55;
}
