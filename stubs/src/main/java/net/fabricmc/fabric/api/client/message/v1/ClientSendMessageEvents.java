package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

/** Stand-in for Fabric API's outgoing chat events: a listener returning false cancels the command. */
public final class ClientSendMessageEvents {
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>();

    private ClientSendMessageEvents() {}

    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
