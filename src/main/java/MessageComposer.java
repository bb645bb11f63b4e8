final class MessageComposer {
    private CasinoMidlet owner;
    public byte active;
    private byte sent;
    public byte finished;
    public StringBuffer bodyBuffer;
    public StringBuffer headBuffer;
    public StringBuffer scratchBuffer;

    public final void init(final CasinoMidlet owner) {
        this.owner = owner;
        this.bodyBuffer = new StringBuffer(1024);
        this.headBuffer = new StringBuffer(1024);
        this.scratchBuffer = new StringBuffer(1024);
        this.reset();
    }

    public final void reset() {
        this.active = 0;
        this.finished = 0;
        this.sent = 0;
    }

    public final void flushMessage() {
        if (this.active == 0) {
            return;
        }
        if (this.finished != 0) {
            return;
        }
        if (this.bodyBuffer.length() > 1 && this.sent == 0) {
            this.owner.popups.addElement(new Popup(this.owner, this.bodyBuffer.toString(), 732805818, false, 0L));
            this.owner.loaded = true;
            this.sent = 1;
        }
        if (this.owner.popups.size() == 0) {
            this.finished = 1;
            this.active = (this.sent = 0);
        }
    }

    public final void clearBuffers() {
        this.active = 0;
        this.finished = 0;
        this.sent = 0;
        this.bodyBuffer.setLength(0);
        this.headBuffer.setLength(0);
        this.scratchBuffer.setLength(0);
    }

    public final boolean parseInput(final int tilde, final int msgPos) {
        this.clearBuffers();
        this.owner.strings.readInto(this.headBuffer, 0, msgPos);
        int tildeSepPos;
        for (tildeSepPos = 0; tildeSepPos < this.headBuffer.length() && this.headBuffer.charAt(tildeSepPos) != '~'; ++tildeSepPos) {}
        ++tildeSepPos;
        if (tildeSepPos < this.headBuffer.length()) {
            final char c = this.headBuffer.charAt(tildeSepPos);
        }
        for (int i = tildeSepPos + 1; i < this.headBuffer.length(); ++i) {
            this.bodyBuffer.append(this.headBuffer.charAt(i));
        }
        this.headBuffer.setLength(tildeSepPos);
        if (this.bodyBuffer.length() > 0) {
            this.active = 1;
            return true;
        }
        return false;
    }
}
