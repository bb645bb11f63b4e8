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
    }
}
