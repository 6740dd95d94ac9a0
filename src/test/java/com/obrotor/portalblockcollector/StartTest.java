/*
 * Checks that starting the mod registered its three items and exactly one listener on each event.
 */
package com.obrotor.portalblockcollector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void loaderStartRegistersThreeItemsAndOneListenerPerEvent() {
        // If PortalGame is not loaded yet, this call loads it and its static block starts the mod;
        // a count of one then also shows that the mod started only once.
        for (String name : new String[] {"nether_portal", "end_portal", "end_gateway"}) {
            assertNotNull(PortalGame.modItem(name), name);
        }
        assertEquals(1, AttackBlockCallback.EVENT.listenerCount());
        assertEquals(1, UseBlockCallback.EVENT.listenerCount());
        assertEquals(1, ServerTickEvents.END_SERVER_TICK.listenerCount());
    }
}
