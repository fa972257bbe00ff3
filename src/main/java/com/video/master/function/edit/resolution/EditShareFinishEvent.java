/*
 * Carries one boolean finished flag, fixed at construction; toString labels it mFlagFinish.
 */
package com.video.master.function.edit.resolution;

public class EditShareFinishEvent {
    /**
     * The false default is always overwritten by the only constructor.
     */
    private boolean finished = false;
    public EditShareFinishEvent(boolean f) {
        finished = f;
    }
    public boolean isFinished() {
        return finished;
    }

    @Override
    public String toString() {
        return "EditShareFinishEvent{" + "mFlagFinish=" + finished + '}';
    }
}
