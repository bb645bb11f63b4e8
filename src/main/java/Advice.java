/**
 * action uses the button numbers below; the other fields act as flags.
 */
final class Advice {
    public byte action;        // 1 stand, 2 hit, 3 double, 4 split (ButtonController's button order)
    public byte canDouble;  // double allowed
    public byte canSplit; // split allowed
    public byte insurance;
}
