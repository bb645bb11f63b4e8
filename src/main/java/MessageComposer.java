/**
 * Turns a string resource into a popup message. parseInput splits the text at its first '~' into
 * scriptBuffer and bodyBuffer, and activates the composer when a body exists. Repeated showMessage
 * calls then queue one Popup with the body and mark the message finished once the owner's popup
 * list is empty. init must run first, since it creates the buffers.
 */
final class MessageComposer {
    private CasinoMidlet owner;
    public byte active;
    private byte sent;
    public byte finished;
    public StringBuffer bodyBuffer;
    public StringBuffer scriptBuffer;
    public StringBuffer captionBuffer;

    public final void init(final CasinoMidlet owner) {
        this.owner = owner;
        this.bodyBuffer = new StringBuffer(1024);
        this.scriptBuffer = new StringBuffer(1024);
        this.captionBuffer = new StringBuffer(1024);
        this.reset();
    }

    public final void reset() {
        this.active = 0;
        this.finished = 0;
        this.sent = 0;
    }

    public final void showMessage() {
        if (this.active == 0) {
            return;
        }
        if (this.finished != 0) {
            return;
        }
        // The body needs at least 2 chars to be queued, and sent keeps it to one Popup per
        // message.
        if (this.bodyBuffer.length() > 1 && this.sent == 0) {
            this.owner.popups.addElement(new Popup(this.owner, this.bodyBuffer.toString(), 732805818, false, 0L));
            this.owner.popupsChanged = true;
            this.sent = 1;
        }
        // Finishing waits until the owner's popup list is empty, including popups queued
        // elsewhere.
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
        this.scriptBuffer.setLength(0);
        this.captionBuffer.setLength(0);
    }

    public final boolean parseInput(final int tilde, final int msgPos) {
        this.clearBuffers();
        this.owner.strings.readInto(this.scriptBuffer, 0, msgPos);
        int tildeSepPos;
        // Worked: for "ab~Xhello" the loop stops at 2 and the index moves to 3. The body is copied
        // from index 4 as "hello", the script keeps "ab~", and the char right after '~' lands in
        // neither buffer. With no '~' the body stays empty and the method returns false.
        for (tildeSepPos = 0; tildeSepPos < this.scriptBuffer.length() && this.scriptBuffer.charAt(tildeSepPos) != '~'; ++tildeSepPos) {}
        ++tildeSepPos;
        if (tildeSepPos < this.scriptBuffer.length()) {
            final char c = this.scriptBuffer.charAt(tildeSepPos);
        }
        for (int i = tildeSepPos + 1; i < this.scriptBuffer.length(); ++i) {
            this.bodyBuffer.append(this.scriptBuffer.charAt(i));
        }
        this.scriptBuffer.setLength(tildeSepPos);
        if (this.bodyBuffer.length() > 0) {
            this.active = 1;
            return true;
        }
        return false;
    }
}
