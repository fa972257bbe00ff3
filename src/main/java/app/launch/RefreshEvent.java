package app.launch;

/**
 * EventBus event posted when the edited video's clips or duration change, so views showing them
 * refresh.
 */
public class RefreshEvent {
}
