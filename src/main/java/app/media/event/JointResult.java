package app.media.event;

/**
 * Progress and outcome of joining video parts, posted on the event bus. A result with no status
 * set is video progress in percent.
 */
public class JointResult {
    public static final int STATUS_VIDEO_PROGRESS = 1000;
    public static final int STATUS_MIX_PROGRESS = 1001;
    public static final int STATUS_SUCCESS = 2001;
    public static final int STATUS_ERROR = 3001;

    private int status = STATUS_VIDEO_PROGRESS;
    private float percent;
    private String outputPath;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(float percent) {
        this.percent = percent;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public float getPercent() {
        return percent;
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
