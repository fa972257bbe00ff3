package base.framework.app.common.event;

import base.framework.common.config.event.AbConfigUpdateEvent;

/**
 * Posted when the install-attribution user info has arrived (PrineRelManager). A new buy-user
 * identity changes the A/B groups, so it is also a config update (DataJobManager refetches).
 */
public class BuyUserInfoEvent extends AbConfigUpdateEvent {
}
