/*
 * Posts the message string as a MessageEvent with code 2 on the shared event bus.
 */
package app.config;

import com.liquid.box.message.MessageEvent;

public class MessageEventPoster {

    public static void postMessage(String message){
        EventBusHelper.getInstance().post(new MessageEvent(2, message));
    }

}
