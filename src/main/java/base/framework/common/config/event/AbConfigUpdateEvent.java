package base.framework.common.config.event;

/** Posted on the event bus when the user's A/B identity changed and the config should be fetched again. */
public class AbConfigUpdateEvent {
}
