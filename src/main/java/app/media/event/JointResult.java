/*
 * Carries one join update: a status chosen from the four constants, a progress percent and, on
 * success, the output path; subscribers test the status with the is... methods and read only the
 * fields that apply.
 */
package app.media.event;

/**
 * Posted on the event bus while clips are joined: progress (percent 0..100), then success with
 * the output path, or an error.
 */
public class JointResult {
    public static final int STATUS_VIDEO_PROGRESS = 1001;
    public static final int STATUS_MIX_PROGRESS = 1002;
    public static final int STATUS_SUCCESS = 2001;
    public static final int STATUS_ERROR = 3001;

    /**
     * A new result counts as video progress until setStatus changes it.
     */
    private int status = STATUS_VIDEO_PROGRESS;
    private float percent;
    private String outputPath;

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stores the percent only; the status stays whatever was set.
     */
    public void setProgress(float percent) {
        this.percent = percent;
    }

    public float getPercent() {
        return percent;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public boolean isVideoProgress() {
        return status == STATUS_VIDEO_PROGRESS;
    }

    public boolean isMixProgress() {
        return status == STATUS_MIX_PROGRESS;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public boolean isError() {
        return status == STATUS_ERROR;
    }
}
