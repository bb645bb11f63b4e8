final class MenuFlags {
    public int flagA, flagB, flagC, flagD, flagE, flagF, flagG, flagH;
    public int flagJ, flagK, flagL, flagM, flagO, flagP, flagQ, flagR;
    public int flagS, flagT, flagU, flagV, flagW, flagX, flagY, flagZ;
    public int flagUpperA, flagUpperB, flagUpperC, flagUpperD, flagUpperE, flagUpperF, flagUpperJ, flagUpperK;
    public int flagUpperL, flagUpperM, flagUpperN, flagUpperO, flagUpperP, flagUpperQ, flagUpperR, flagUpperS;
    public int flagUpperT, flagUpperU, flagUpperV, flagUpperW, flagUpperX, flagUpperY;

    public final void reset() {
        flagA = flagB = flagC = flagD = flagE = flagF = flagG = flagH = 0;
        flagJ = flagK = flagL = flagM = flagO = flagP = flagQ = flagR = 0;
        flagS = flagT = flagU = flagV = flagW = flagX = flagY = flagZ = 0;
        flagUpperA = flagUpperB = flagUpperC = flagUpperD = flagUpperE = flagUpperF = flagUpperJ = flagUpperK = 0;
        flagUpperL = flagUpperM = flagUpperN = flagUpperO = flagUpperP = flagUpperQ = flagUpperR = flagUpperS = 0;
        flagUpperT = flagUpperU = flagUpperV = flagUpperW = flagUpperX = flagUpperY = 0;
        // the rule-independent part of the basic-strategy chart (bit 0x200 = dealer 2 ... 0x2 = T, 0x1 = A);
        // MenuRenderer ORs the rule-dependent cells into it
        flagF = flagG = 0xF0;
        flagJ = 0x1E0;
        flagK = 0x3F0;
        flagL = 0x3FC;
        flagM = 0x3EC;
        flagO = 0x3FE;
        flagY = flagZ = 0x3FC;
        flagUpperA = flagUpperB = flagUpperC = flagUpperD = flagUpperE = flagUpperJ = 0x3FF;
        flagUpperF = 0x6;
        flagUpperK = flagUpperL = flagUpperM = flagUpperN = flagUpperO = flagUpperP = flagUpperQ = flagUpperR = flagUpperS = flagUpperT = 0x3FF;
        flagUpperU = 0x31F;
        flagUpperV = flagUpperW = flagUpperX = flagUpperY = 0x1F;
    }
}
