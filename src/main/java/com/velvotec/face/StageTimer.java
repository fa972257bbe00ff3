/*
 * Keeps per-stage elapsed times as strings in a map keyed by the stage number as a string. The
 * constructor seeds stages 0 through 6 with "0", and record stores the milliseconds since that
 * stage's start field. putTime writes any stage directly. Stage 7 has a start field and a record
 * case but no seeded entry, so it appears only after record(7) or putTime(7, ...).
 */
package com.velvotec.face;

import java.util.HashMap;

public class StageTimer {
    private long stage0Start;
    private long stage1Start;
    private long stage2Start;
    private long stage3Start;
    private long stage4Start;
    private long stage5Start;
    private long stage6Start;
    private long stage7Start;
    HashMap<String, String> results;

    public StageTimer() {
        if (this.results == null) {
            synchronized(StageTimer.class) {
                if (this.results == null) {
                    this.results = new HashMap();
                    this.putTime(0, 0L);
                    this.putTime(1, 0L);
                    this.putTime(2, 0L);
                    this.putTime(3, 0L);
                    this.putTime(4, 0L);
                    this.putTime(5, 0L);
                    this.putTime(6, 0L);
                }
            }
        }

    }

    /**
     * A stage outside 0 to 7 matches no case and leaves the map unchanged.
     */
    public void record(int stage) {
        switch(stage) {
            case 0:
                this.putTime(stage, System.currentTimeMillis() - this.stage0Start);
                break;
            case 1:
                this.putTime(stage, System.currentTimeMillis() - this.stage1Start);
                break;
            case 2:
                this.putTime(stage, System.currentTimeMillis() - this.stage2Start);
                break;
            case 3:
                this.putTime(stage, System.currentTimeMillis() - this.stage3Start);
                break;
            case 4:
                this.putTime(stage, System.currentTimeMillis() - this.stage4Start);
                break;
            case 5:
                this.putTime(stage, System.currentTimeMillis() - this.stage5Start);
                break;
            case 6:
                this.putTime(stage, System.currentTimeMillis() - this.stage6Start);
                break;
            case 7:
                this.putTime(stage, System.currentTimeMillis() - this.stage7Start);
        }

    }

    /**
     * Key and value are both stored as strings, so stage 5 with 12 ms becomes "5" mapped to "12",
     * replacing any earlier value for that stage.
     */
    public void putTime(int stage, long time) {
        this.results.put(String.valueOf(stage), String.valueOf(time));
    }
}
