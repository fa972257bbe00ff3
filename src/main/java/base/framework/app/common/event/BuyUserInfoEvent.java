package base.framework.app.common.event;

/**
 * Posted when the install-attribution user info has arrived (PrineRelManager).
 */
public class BuyUserInfoEvent {
}
