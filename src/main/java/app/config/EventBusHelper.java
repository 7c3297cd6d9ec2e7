package app.config;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
