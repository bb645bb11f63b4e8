/**
 * Holds the basic-strategy chart as one bitmask per row, where each bit is a dealer up card from
 * 0x200 for a 2 down to 0x1 for an ace. reset first zeroes every field and then sets the cells
 * that are the same under all rules. For example, hitHard12 = 0x31F sets bits 9 and 8 and bits 4
 * to 0, so hard 12 hits against a 2, 3, 7, 8, 9, ten or ace. Rows left at zero, such as the soft
 * doubles and the five flags, stay empty until MenuRenderer adds the cells that depend on the
 * rules.
 */
final class MenuFlags {
    public int flagA, flagB, flagC, flagD, flagE, splitTwos, splitThrees, splitFours;
    public int splitSixes, splitSevens, splitEights, splitNines, splitAces, doubleSoft13, doubleSoft14, doubleSoft15;
    public int doubleSoft16, doubleSoft17, doubleSoft18, doubleSoft19, doubleHard8, doubleHard9, doubleHard10, doubleHard11;
    public int hitSoft13, hitSoft14, hitSoft15, hitSoft16, hitSoft17, hitSoft18, hitSoft12, hitHard2;
    public int hitHard3, hitHard4, hitHard5, hitHard6, hitHard7, hitHard8, hitHard9, hitHard10;
    public int hitHard11, hitHard12, hitHard13, hitHard14, hitHard15, hitHard16;

    public final void reset() {
        flagA = flagB = flagC = flagD = flagE = splitTwos = splitThrees = splitFours = 0;
        splitSixes = splitSevens = splitEights = splitNines = splitAces = doubleSoft13 = doubleSoft14 = doubleSoft15 = 0;
        doubleSoft16 = doubleSoft17 = doubleSoft18 = doubleSoft19 = doubleHard8 = doubleHard9 = doubleHard10 = doubleHard11 = 0;
        hitSoft13 = hitSoft14 = hitSoft15 = hitSoft16 = hitSoft17 = hitSoft18 = hitSoft12 = hitHard2 = 0;
        hitHard3 = hitHard4 = hitHard5 = hitHard6 = hitHard7 = hitHard8 = hitHard9 = hitHard10 = 0;
        hitHard11 = hitHard12 = hitHard13 = hitHard14 = hitHard15 = hitHard16 = 0;
        // the rule-independent part of the basic-strategy chart (bit 0x200 = dealer 2 ... 0x2 = T, 0x1 = A);
        // MenuRenderer ORs the rule-dependent cells into it
        splitTwos = splitThrees = 0xF0;
        splitSixes = 0x1E0;
        splitSevens = 0x3F0;
        splitEights = 0x3FC;
        splitNines = 0x3EC;
        splitAces = 0x3FE;
        doubleHard10 = doubleHard11 = 0x3FC;
        hitSoft13 = hitSoft14 = hitSoft15 = hitSoft16 = hitSoft17 = hitSoft12 = 0x3FF;
        hitSoft18 = 0x6;
        hitHard2 = hitHard3 = hitHard4 = hitHard5 = hitHard6 = hitHard7 = hitHard8 = hitHard9 = hitHard10 = hitHard11 = 0x3FF;
        hitHard12 = 0x31F;
        hitHard13 = hitHard14 = hitHard15 = hitHard16 = 0x1F;
    }
}
