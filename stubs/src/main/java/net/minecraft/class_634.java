package net.minecraft;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

import standin.host.GameServer;

/** Stand-in for Minecraft's ClientPlayNetworkHandler: the connection to the game server stand-in. */
public class class_634 {
    public final GameServer server;

    public class_634(GameServer server) {
        this.server = server;
    }

    public void method_71927(String command, class_437 afterActionScreen) {
        method_45730(command.startsWith("/") ? command.substring(1) : command);
    }

    /** Fabric API's ALLOW_COMMAND listeners run first; one returning false cancels the command. */
    public void method_45730(String command) {
        for (ClientSendMessageEvents.AllowCommand listener : ClientSendMessageEvents.ALLOW_COMMAND.listeners()) {
            if (!listener.allowSendCommandMessage(command)) return;
        }
        server.command(command);
    }

    public void method_45729(String message) {
        server.chat(message);
    }

    private boolean method_46529() {
        return server.secureChat;
    }
}
