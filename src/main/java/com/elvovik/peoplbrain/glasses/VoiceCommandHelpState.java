/*
 * Mutable holder for the guide screen's state, filled by callers and read by
 * GlassesHelper.showStateCommands to choose the voice help. Fields start at 0, null and false, and
 * mode 0 matches none of the four constants.
 */
package com.elvovik.peoplbrain.glasses;

public class VoiceCommandHelpState {
    public static final int MODE_GET_LANGUAGE = 1;
    public static final int MODE_NO_GUIDE_SELECTED = 2;
    public static final int MODE_IN_PROGRESS = 3;
    public static final int MODE_END_GUIDE = 4;

    private int mode;
    /**
     * Matched case-sensitively against video, form and text; null or any other value adds no
     * content commands.
     */
    private String contentType;

    private boolean previousPage;
    private boolean pause;
    private boolean nextPage;
    private boolean stop;
    private boolean finish;
    /**
     * Set by setHelp and setAll, but it has no getter, so showStateCommands never sees it.
     */
    private boolean help;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setPreviousPage(boolean previousPage) {
        this.previousPage = previousPage;
    }

    /**
     * Arguments go in the order previous, pause, help, stop, next, finish, which differs from the
     * order showStateCommands adds them; mode and contentType are left unchanged.
     */
    public void setAll(boolean _previousPage, boolean _pause, boolean _help, boolean _stop, boolean _nextPage, boolean _finish) {
        setPreviousPage(_previousPage);
        setPause(_pause);
        setHelp(_help);
        setStop(_stop);
        setNextPage(_nextPage);
        setFinish(_finish);
    }

    public void setHelp(boolean help) {
        this.help = help;
    }

    public boolean getPreviousPage() {
        return previousPage;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean getPause() {
        return pause;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public boolean getStop() {
        return stop;
    }

    public void setNextPage(boolean nextPage) {
        this.nextPage = nextPage;
    }

    public boolean getNextPage() {
        return nextPage;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean getFinish() {
        return finish;
    }

    public String getContentType() {
        return contentType;
    }


}
