/*
 * Adds pickaxe collection and protected placement of portal blocks to a Fabric server, reaching
 * every game type through reflection. At start it registers one simple item per technical portal
 * block and maps the vanilla End Portal Frame item to its block, then hooks the attack-block,
 * use-block and end-of-tick events. Attacking a known portal block with a pickaxe turns it to air
 * and hands over the matching item. Using a mod item places its block with setBlock flag 2 instead
 * of 3 and records the position in PROTECTED_PORTALS. That map is loaded lazily per server from a
 * tab-separated file and rewritten on each change, and every tick restores any recorded position
 * whose block differs.
 */
package com.obrotor.portalblockcollector;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ModInitializer;

/**
 * Holds all state in static fields; the instance exists only so Fabric can call onInitialize.
 */
public final class PortalBlockCollectorMod implements ModInitializer {
    private static final String MOD_ID = "portalblockcollector";
    private static final String VERSION = "1.0.2-stable-portals+26.2";
    /**
     * Flags passed to the level's setBlock when a portal is collected; in Minecraft's convention
     * bit 1 notifies neighbours and bit 2 sends the change to clients, so 3 does both.
     */
    private static final int SET_BLOCK_FLAGS = 3;
    /**
     * Used when placing or restoring a protected block: 2 keeps the client update but drops the
     * neighbour-notification bit that 3 carries.
     */
    private static final int PROTECTED_SET_BLOCK_FLAGS = 2;
    /**
     * Passed as the last argument only when the level exposes the four-parameter setBlock
     * overload; the three-parameter overload takes no depth.
     */
    private static final int SET_BLOCK_RECURSION_DEPTH = 512;

    /**
     * Maps a block id string to its portal type. The attack handler, the tick loop and the file
     * loader all look types up here, and insertion order is kept.
     */
    private static final Map<String, PortalType> TYPES_BY_BLOCK_ID = new LinkedHashMap<String, PortalType>();
    /**
     * Keyed by the item object the registry returned, so a held stack's getItem result finds its
     * type directly.
     */
    private static final Map<Object, PortalType> TYPES_BY_ITEM = new HashMap<Object, PortalType>();
    /**
     * Reflective method holders cached per level class; each entry is filled on first use and
     * never cleared.
     */
    private static final Map<Class<?>, WorldAccess> WORLD_ACCESS = new HashMap<Class<?>, WorldAccess>();
    /**
     * These three maps cache a block-state method per state class, and may store null when the
     * class has no such method.
     */
    private static final Map<Class<?>, Method> STATE_IS_AIR = new HashMap<Class<?>, Method>();
    private static final Map<Class<?>, Method> STATE_CAN_REPLACE = new HashMap<Class<?>, Method>();
    private static final Map<Class<?>, Method> STATE_GET_BLOCK = new HashMap<Class<?>, Method>();
    /**
     * Positions of placed blocks that the tick handler keeps restoring. A LinkedHashMap is used so
     * the saved file lists entries in the order they were added. Its contents belong to
     * loadedProtectionServer and are replaced when a different server object shows up.
     */
    private static final Map<ProtectedPortalKey, PortalType> PROTECTED_PORTALS = new LinkedHashMap<ProtectedPortalKey, PortalType>();

    /**
     * Compared by identity in ensureProtectionLoaded; a new server object forces a reload from its
     * own world folder.
     */
    private static Object loadedProtectionServer;
    private static Path protectionFile;
    private static boolean protectionLoaded;
    /**
     * Filled lazily by airState() with the default state of Blocks.AIR.
     */
    private static Object airState;
    private static Object endPortalFrameItem;

    private static Object blockRegistry;
    private static Method blockRegistryGetKey;

    private static Object itemRegistry;
    private static Method itemRegistryGetKey;

    /**
     * Cached BlockPos(int, int, int) constructor, used by the tick loop to rebuild positions from
     * stored keys.
     */
    private static Constructor<?> blockPosCtor;
    /**
     * Set after the first error is printed, so reportRuntimeError logs only one error for the life
     * of the process.
     */
    private static boolean runtimeErrorReported;

    @Override
    public void onInitialize() {
        // Items are registered before the handlers are hooked, because the handlers look items up
        // in TYPES_BY_ITEM.
        try {
            registerPortalItems();
            registerAttackBlock();
            registerUseBlock();
            registerServerTick();
            System.out.println("[PortalBlockCollector] " + VERSION
                + " loaded. Portal items require a pickaxe to collect and placed technical portal blocks are protected from water and neighbor updates.");
        } catch (Throwable throwable) {
            // Any failure, including a missing game class or field, is rethrown, so loading stops
            // instead of running with only some hooks in place.
            throw new IllegalStateException("PortalBlockCollector could not initialize for Minecraft 26.2.", throwable);
        }
    }

    /**
     * Builds the four PortalType entries. The three technical blocks each get a new mod item
     * through addPortalType. The End Portal Frame reuses the vanilla item and is flagged
     * usesVanillaPlacement, so onUseBlock leaves its placement to vanilla and the file loader
     * ignores it.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void registerPortalItems() throws Exception {
        Class blocks = Class.forName("net.minecraft.world.level.block.Blocks");
        Class items = Class.forName("net.minecraft.world.item.Items");

        addPortalType("minecraft:nether_portal", "nether_portal",
            blocks.getField("NETHER_PORTAL").get(null), null, "Bloque de Portal del Nether");
        addPortalType("minecraft:end_portal", "end_portal",
            blocks.getField("END_PORTAL").get(null), null, "Bloque de Portal del End");
        addPortalType("minecraft:end_gateway", "end_gateway",
            blocks.getField("END_GATEWAY").get(null), null, "Bloque de Portal de Enlace del End");

        // The vanilla frame item goes into TYPES_BY_ITEM, so a frame collected with a pickaxe is
        // handed back as the ordinary vanilla item.
        endPortalFrameItem = items.getField("END_PORTAL_FRAME").get(null);
        Object endPortalFrameBlock = blocks.getField("END_PORTAL_FRAME").get(null);
        PortalType frame = new PortalType(
            "minecraft:end_portal_frame",
            "minecraft:end_portal_frame",
            endPortalFrameBlock,
            invokeFirstNoArgsStrict(endPortalFrameBlock, "defaultBlockState"),
            endPortalFrameItem,
            "Marco del Portal del End",
            true
        );
        TYPES_BY_BLOCK_ID.put(frame.blockId, frame);
        TYPES_BY_ITEM.put(frame.item, frame);

        System.out.println("[PortalBlockCollector] Registered 3 technical portal items; End Portal Frame uses the vanilla item.");
    }

    /**
     * Registers the mod item under MOD_ID, so itemName nether_portal becomes
     * portalblockcollector:nether_portal. It stores the block's default state as the state that
     * placement and restoration write.
     */
    private static void addPortalType(
        String blockId,
        String itemName,
        Object block,
        Object state,
        String spanishName
    ) throws Exception {
        String itemId = MOD_ID + ":" + itemName;
        Object item = registerSimpleItem(itemId);
        Object defaultState = invokeFirstNoArgsStrict(block, "defaultBlockState");
        PortalType type = new PortalType(blockId, itemId, block, defaultState, item, spanishName, false);
        TYPES_BY_BLOCK_ID.put(blockId, type);
        TYPES_BY_ITEM.put(item, type);
    }

    /**
     * Creates a plain Item with default properties and registers it under the given id. It returns
     * the registry's result, or the created item when that result is null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object registerSimpleItem(String id) throws Exception {
        Class itemClass = Class.forName("net.minecraft.world.item.Item");
        Class propertiesClass = Class.forName("net.minecraft.world.item.Item$Properties");
        Constructor propertiesCtor = propertiesClass.getDeclaredConstructor();
        makeAccessible(propertiesCtor);
        Object properties = propertiesCtor.newInstance();

        Object resourceKey = createItemResourceKey(id);
        // setId may be absent. When it returns an object, that value replaces properties, since a
        // builder-style setter may hand back a new instance or the same one.
        Method setId = findMethodForArguments(propertiesClass, "setId", resourceKey);
        if (setId != null) {
            Object adjusted = setId.invoke(properties, resourceKey);
            if (adjusted != null) {
                properties = adjusted;
            }
        }

        Constructor<?> itemCtor = null;
        // Picks the first declared one-argument constructor whose parameter accepts the properties
        // object.
        for (Constructor<?> candidate : itemClass.getDeclaredConstructors()) {
            if (candidate.getParameterCount() == 1
                && candidate.getParameterTypes()[0].isAssignableFrom(properties.getClass())) {
                itemCtor = candidate;
                makeAccessible(candidate);
                break;
            }
        }
        if (itemCtor == null) {
            throw new NoSuchMethodException("Item(Item.Properties)");
        }
        Object item = itemCtor.newInstance(properties);

        // BuiltInRegistries.ITEM is the live item registry, distinct from the Registries.ITEM key
        // that createItemResourceKey pairs with the id.
        Object itemRegistryObject = Class.forName("net.minecraft.core.registries.BuiltInRegistries")
            .getField("ITEM")
            .get(null);
        Class<?> registryClass = Class.forName("net.minecraft.core.Registry");
        Method register = null;
        // The first pass looks for a static three-argument register whose parameters accept the
        // registry, the key and the item. Object is also allowed in the value slot, which is how a
        // generic parameter appears after erasure.
        for (Method candidate : registryClass.getMethods()) {
            if (!Modifier.isStatic(candidate.getModifiers())
                || !candidate.getName().equals("register")
                || candidate.getParameterCount() != 3) {
                continue;
            }
            Class<?>[] parameters = candidate.getParameterTypes();
            if (parameters[0].isAssignableFrom(itemRegistryObject.getClass())
                && parameters[1].isAssignableFrom(resourceKey.getClass())
                && (parameters[2].isAssignableFrom(item.getClass()) || parameters[2] == Object.class)) {
                register = candidate;
                break;
            }
        }
        if (register == null) {
            // The fallback takes any static three-argument register; if its types do not fit,
            // invoke throws and onInitialize rethrows.
            for (Method candidate : registryClass.getMethods()) {
                if (Modifier.isStatic(candidate.getModifiers())
                    && candidate.getName().equals("register")
                    && candidate.getParameterCount() == 3) {
                    register = candidate;
                    break;
                }
            }
        }
        if (register == null) {
            throw new NoSuchMethodException("Registry.register(Registry, ResourceKey, Item)");
        }
        Object registered = register.invoke(null, itemRegistryObject, resourceKey, item);
        return registered == null ? item : registered;
    }

    /**
     * Builds the ResourceKey for an item id by pairing the Registries.ITEM registry key with an
     * identifier from createIdentifier. It uses the first static two-argument create that accepts
     * both.
     */
    private static Object createItemResourceKey(String id) throws Exception {
        Object identifier = createIdentifier(id);
        Object itemRegistry = Class.forName("net.minecraft.core.registries.Registries")
            .getField("ITEM")
            .get(null);
        for (Method create : Class.forName("net.minecraft.resources.ResourceKey").getMethods()) {
            if (!Modifier.isStatic(create.getModifiers()) || !create.getName().equals("create") || create.getParameterCount() != 2) {
                continue;
            }
            Class<?>[] parameters = create.getParameterTypes();
            if (parameters[0].isAssignableFrom(itemRegistry.getClass())
                && parameters[1].isAssignableFrom(identifier.getClass())) {
                return create.invoke(null, itemRegistry, identifier);
            }
        }
        throw new NoSuchMethodException("ResourceKey.create(Registries.ITEM, Identifier)");
    }

    /**
     * Splits at the first colon: portalblockcollector:end_gateway gives namespace
     * portalblockcollector and path end_gateway, while an id with no colon, such as stone, gets
     * namespace minecraft. It tries the two-string factories, then the one-string parsers, then a
     * constructor, and returns the first non-null result.
     */
    private static Object createIdentifier(String id) throws Exception {
        int split = id.indexOf(':');
        String namespace = split >= 0 ? id.substring(0, split) : "minecraft";
        String path = split >= 0 ? id.substring(split + 1) : id;
        // Both class names are tried so either naming of the identifier type works; the first that
        // loads is used.
        Class<?> identifier = loadFirstClass("net.minecraft.resources.Identifier", "net.minecraft.resources.ResourceLocation");
        for (String name : java.util.List.of("fromNamespaceAndPath", "tryBuild")) {
            // A missing method, an exception or a null result moves on to the next candidate name.
            try {
                Method method = identifier.getMethod(name, String.class, String.class);
                Object value = method.invoke(null, namespace, path);
                if (value != null) {
                    return value;
                }
            } catch (Throwable ignored) {
            }
        }
        for (String name : java.util.List.of("parse", "tryParse")) {
            try {
                Method method = identifier.getMethod(name, String.class);
                Object value = method.invoke(null, id);
                if (value != null) {
                    return value;
                }
            } catch (Throwable ignored) {
            }
        }
        // Constructors are taken in declaration order, so whichever of the two accepted shapes
        // comes first is used.
        for (Constructor<?> constructor : identifier.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length == 2 && parameters[0] == String.class && parameters[1] == String.class) {
                makeAccessible(constructor);
                return constructor.newInstance(namespace, path);
            }
            if (parameters.length == 1 && parameters[0] == String.class) {
                makeAccessible(constructor);
                return constructor.newInstance(id);
            }
        }
        throw new IllegalStateException("Could not create identifier " + id);
    }

    /**
     * Hooks onAttackBlock through EventBridge, passing the event holder class, the field name, the
     * listener interface and a handler that takes the callback arguments as an array.
     */
    private static void registerAttackBlock() throws Exception {
        EventBridge.register(
            "net.fabricmc.fabric.api.event.player.AttackBlockCallback",
            "EVENT",
            "net.fabricmc.fabric.api.event.player.AttackBlockCallback",
            PortalBlockCollectorMod::onAttackBlock
        );
    }

    /**
     * Same hookup as the attack event, for right-click use on a block.
     */
    private static void registerUseBlock() throws Exception {
        EventBridge.register(
            "net.fabricmc.fabric.api.event.player.UseBlockCallback",
            "EVENT",
            "net.fabricmc.fabric.api.event.player.UseBlockCallback",
            PortalBlockCollectorMod::onUseBlock
        );
    }

    /**
     * Uses the end-of-tick event, so the repair check runs after each tick's block changes have
     * been applied.
     */
    private static void registerServerTick() throws Exception {
        EventBridge.register(
            "net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents",
            "END_SERVER_TICK",
            "net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents$EndTick",
            PortalBlockCollectorMod::onEndServerTick
        );
    }

    /**
     * Handles a left-click on a block, reading the arguments as player, level, hand and position.
     * It passes unless the level is a server level, the player is not a spectator and holds a
     * pickaxe, and the block is one of the portal types. On success it removes the block and its
     * protection record and gives the item, or drops it in the world when the inventory refuses
     * it.
     */
    private static Object onAttackBlock(Object[] args) {
        try {
            // Fewer than four arguments means the call does not have the expected shape, so the
            // event passes to other handlers.
            if (args.length < 4) {
                return interactionResult("PASS");
            }
            Object player = args[0];
            Object level = args[1];
            Object hand = args[2];
            Object pos = args[3];
            if (!isServerWorld(level) || player == null || hand == null || pos == null || isSpectator(player)) {
                return interactionResult("PASS");
            }

            Object held = invokeCompatible(player, "getItemInHand", hand);
            if (!isPickaxeStack(held)) {
                return interactionResult("PASS");
            }

            Object state = getBlockState(level, pos);
            PortalType type = TYPES_BY_BLOCK_ID.get(blockId(state));
            if (type == null) {
                return interactionResult("PASS");
            }

            // Protection is removed before the block is cleared; otherwise the tick handler would
            // find air at a recorded position and put the portal back.
            boolean wasProtected = unprotectPortal(level, pos);
            if (!setBlock(level, pos, airState(), SET_BLOCK_FLAGS)) {
                // When setBlock reports failure, the removal is undone, but only if the position
                // had been protected, so a block that was never recorded stays unrecorded.
                if (wasProtected) {
                    protectPortal(level, pos, type);
                }
                sendMessage(player, "No se pudo retirar el bloque de portal.");
                return interactionResult("FAIL");
            }

            Object stack = createItemStack(type.item, 1);
            if (!addStackToPlayer(player, stack)) {
                // The drop lands at the block centre: a block at 10, 64, -3 spawns the item at
                // 10.5, 64.5, -2.5.
                spawnStack(
                    level,
                    stack,
                    blockPosCoordinate(pos, "getX", "x") + 0.5D,
                    blockPosCoordinate(pos, "getY", "y") + 0.5D,
                    blockPosCoordinate(pos, "getZ", "z") + 0.5D
                );
            }
            sendMessage(player, "Recogiste: " + type.spanishName + ".");
            return interactionResult("SUCCESS");
        } catch (Throwable throwable) {
            reportRuntimeError("collect portal block", throwable);
            return interactionResult("PASS");
        }
    }

    /**
     * Handles a right-click, reading the arguments as player, level, hand and hit result. It first
     * refuses water containers aimed at a protected position. Then, for a held mod item, it places
     * that item's portal block on the clicked face and records the new position as protected.
     */
    private static Object onUseBlock(Object[] args) {
        try {
            if (args.length < 4) {
                return interactionResult("PASS");
            }
            Object player = args[0];
            Object level = args[1];
            Object hand = args[2];
            Object hit = args[3];
            if (!isServerWorld(level) || player == null || hand == null || hit == null || isSpectator(player)) {
                return interactionResult("PASS");
            }

            Object held = invokeCompatible(player, "getItemInHand", hand);
            Object heldItem = held == null ? null : invokeFirstNoArgs(held, "getItem");
            Object clickedPos = invokeFirstNoArgsStrict(hit, "getBlockPos");

            // This check runs before the item lookup, so it applies whatever the player holds maps
            // to; the position checked is the clicked block itself.
            if (isProtectedPortal(level, clickedPos) && isWaterContainerItem(heldItem)) {
                sendMessage(player, "Este bloque de portal está protegido contra el agua.");
                return interactionResult("FAIL");
            }

            PortalType type = TYPES_BY_ITEM.get(heldItem);
            // Unknown items and the End Portal Frame pass, leaving vanilla to place the frame
            // normally.
            if (type == null || type.usesVanillaPlacement) {
                return interactionResult("PASS");
            }

            Object direction = invokeFirstNoArgsStrict(hit, "getDirection");
            // The target is the neighbour across the clicked face; clicking the top face of a
            // block at 5, 64, 5 targets 5, 65, 5.
            Object target = relative(clickedPos, direction);
            Object oldState = getBlockState(level, target);
            // Air, states that report canBeReplaced, and states holding fluid are accepted;
            // anything else is refused without changing the world.
            if (!stateCanBeReplaced(oldState)) {
                sendMessage(player, "Ese espacio est\u00e1 ocupado.");
                return interactionResult("FAIL");
            }

            if (!setBlock(level, target, type.defaultState, PROTECTED_SET_BLOCK_FLAGS)) {
                sendMessage(player, "No se pudo colocar el bloque de portal.");
                return interactionResult("FAIL");
            }

            // The position is recorded only after setBlock succeeds, and protectPortal rewrites
            // the file at once.
            protectPortal(level, target, type);
            // Creative players keep their stack; everyone else loses exactly one item.
            if (!isCreative(player)) {
                shrinkStack(held, 1);
            }
            sendMessage(player, "Colocaste: " + type.spanishName + ". Qued\u00f3 protegido contra agua y cambios en los bloques vecinos.");
            return interactionResult("SUCCESS");
        } catch (Throwable throwable) {
            reportRuntimeError("place portal block", throwable);
            return interactionResult("PASS");
        }
    }

    /**
     * Runs after each server tick, with the server as the first argument. It loads protection for
     * that server if needed. Then, for each recorded position in a loaded chunk of a known
     * dimension, it rewrites the portal's default state when the block id there differs. Every
     * path returns null.
     */
    private static Object onEndServerTick(Object[] args) {
        if (args.length < 1 || args[0] == null) {
            return null;
        }
        Object server = args[0];
        try {
            ensureProtectionLoaded(server);
            if (PROTECTED_PORTALS.isEmpty()) {
                return null;
            }

            // Levels are re-read each tick and keyed by the same dimension string that portalKey
            // stores.
            Map<String, Object> levels = serverLevelsByDimension(server);
            int repaired = 0;
            // Iterates over a snapshot copy of the entries, so the map can change while the loop
            // runs without breaking iteration.
            for (Map.Entry<ProtectedPortalKey, PortalType> entry : new ArrayList<Map.Entry<ProtectedPortalKey, PortalType>>(PROTECTED_PORTALS.entrySet())) {
                ProtectedPortalKey key = entry.getKey();
                PortalType type = entry.getValue();
                Object level = levels.get(key.dimensionId);
                // Entries for dimensions this server does not report stay recorded and are
                // skipped.
                if (level == null) {
                    continue;
                }
                Object pos = createBlockPos(key.x, key.y, key.z);
                // Positions whose chunk is not loaded are skipped until a later tick finds it
                // loaded.
                if (!isPositionLoaded(level, pos)) {
                    continue;
                }
                String currentId = blockId(getBlockState(level, pos));
                // Only the block id is compared, so the same block in a different state is left
                // alone.
                if (type.blockId.equals(currentId)) {
                    continue;
                }
                // Restoration writes with the protected flags, the same way the block was first
                // placed.
                if (setBlock(level, pos, type.defaultState, PROTECTED_SET_BLOCK_FLAGS)) {
                    repaired++;
                }
            }
            if (repaired > 0) {
                System.out.println("[PortalBlockCollector] Restored " + repaired + " protected portal block(s) after water or neighbor updates.");
            }
        } catch (Throwable throwable) {
            reportRuntimeError("protect placed portal blocks", throwable);
        }
        return null;
    }

    /**
     * Records a position as protected and rewrites the file. The server is taken from the level so
     * that the map is loaded for the right world before the put. Errors are logged instead of
     * thrown, so the placement still completes.
     */
    private static void protectPortal(Object level, Object pos, PortalType type) {
        try {
            Object server = invokeFirstNoArgsStrict(level, "getServer");
            ensureProtectionLoaded(server);
            ProtectedPortalKey key = portalKey(level, pos);
            PROTECTED_PORTALS.put(key, type);
            saveProtectedPortals();
        } catch (Throwable throwable) {
            reportRuntimeError("register protected portal", throwable);
        }
    }

    /**
     * Returns whether the position was recorded, and rewrites the file only when an entry was
     * actually removed; on error it reports false.
     */
    private static boolean unprotectPortal(Object level, Object pos) {
        try {
            Object server = invokeFirstNoArgsStrict(level, "getServer");
            ensureProtectionLoaded(server);
            boolean removed = PROTECTED_PORTALS.remove(portalKey(level, pos)) != null;
            if (removed) {
                saveProtectedPortals();
            }
            return removed;
        } catch (Throwable throwable) {
            reportRuntimeError("remove protected portal", throwable);
            return false;
        }
    }

    /**
     * Returns false when any step fails, so a lookup error never blocks the player's action.
     */
    private static boolean isProtectedPortal(Object level, Object pos) {
        try {
            Object server = invokeFirstNoArgsStrict(level, "getServer");
            ensureProtectionLoaded(server);
            return PROTECTED_PORTALS.containsKey(portalKey(level, pos));
        } catch (Throwable throwable) {
            reportRuntimeError("check protected portal", throwable);
            return false;
        }
    }

    /**
     * Compares the item id text. A null item becomes minecraft:air and a lookup failure becomes
     * unknown, and neither matches. A water_bucket path in any namespace matches through the
     * suffix test.
     */
    private static boolean isWaterContainerItem(Object item) {
        String id = itemId(item);
        return id.equals("minecraft:water_bucket")
            || id.equals("minecraft:water")
            || id.endsWith(":water_bucket");
    }

    /**
     * Builds the map key from the level's dimension id and the integer coordinates, each read
     * through a getter or, failing that, a field.
     */
    private static ProtectedPortalKey portalKey(Object level, Object pos) throws Exception {
        return new ProtectedPortalKey(
            dimensionId(level),
            blockPosCoordinate(pos, "getX", "x"),
            blockPosCoordinate(pos, "getY", "y"),
            blockPosCoordinate(pos, "getZ", "z")
        );
    }

    /**
     * Uses the text of the dimension key's location or identifier when either accessor exists,
     * else the key's own string. If dimension() itself fails, the level class name is returned,
     * which gives every level of that class the same id.
     */
    private static String dimensionId(Object level) {
        try {
            Object dimension = invokeFirstNoArgsStrict(level, "dimension");
            Object identifier = invokeFirstNoArgs(dimension, "location", "identifier");
            return String.valueOf(identifier == null ? dimension : identifier);
        } catch (Throwable ignored) {
            return level.getClass().getName();
        }
    }

    /**
     * Indexes every level the server reports by dimension id. A result that is not Iterable yields
     * an empty map, and the tick loop then skips every entry.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Map<String, Object> serverLevelsByDimension(Object server) throws Exception {
        Object iterable = invokeFirstNoArgsStrict(server, "getAllLevels");
        Map<String, Object> result = new HashMap<String, Object>();
        if (iterable instanceof Iterable) {
            for (Object level : (Iterable) iterable) {
                if (level != null) {
                    result.put(dimensionId(level), level);
                }
            }
        }
        return result;
    }

    /**
     * Tries hasChunkAt, then isLoaded, with the position as the argument. A missing method, an
     * error or a non-Boolean result all count as loaded, so the tick check then goes ahead.
     */
    private static boolean isPositionLoaded(Object level, Object pos) {
        try {
            Method method = findMethodForArguments(level.getClass(), "hasChunkAt", pos);
            if (method == null) {
                method = findMethodForArguments(level.getClass(), "isLoaded", pos);
            }
            if (method == null) {
                return true;
            }
            Object result = method.invoke(level, pos);
            return !(result instanceof Boolean) || ((Boolean) result).booleanValue();
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * The constructor is looked up once and cached in blockPosCtor.
     */
    private static Object createBlockPos(int x, int y, int z) throws Exception {
        if (blockPosCtor == null) {
            blockPosCtor = Class.forName("net.minecraft.core.BlockPos").getDeclaredConstructor(int.class, int.class, int.class);
            makeAccessible(blockPosCtor);
        }
        return blockPosCtor.newInstance(x, y, z);
    }

    /**
     * Loads PROTECTED_PORTALS for the given server the first time that server object is seen;
     * later calls with the same object return at once. A null server leaves the current state
     * untouched.
     */
    private static void ensureProtectionLoaded(Object server) throws Exception {
        if (server == null) {
            return;
        }
        if (protectionLoaded && loadedProtectionServer == server) {
            return;
        }
        // The flags are set and the map cleared before reading. A missing file, or a read error
        // that propagates, still leaves the server marked as loaded with an empty map.
        loadedProtectionServer = server;
        protectionLoaded = true;
        PROTECTED_PORTALS.clear();
        protectionFile = resolveProtectionFile(server);
        if (!Files.isRegularFile(protectionFile)) {
            return;
        }

        // Each data line holds dimension, x, y, z and block id separated by tabs; for example,
        // minecraft:overworld, 10, 64, -3 and minecraft:nether_portal. Blank lines and lines
        // starting with # are skipped.
        for (String line : Files.readAllLines(protectionFile, StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            String[] parts = trimmed.split("\\t");
            // Lines without exactly five fields, with an unknown block id, with a
            // vanilla-placement type, or with coordinates that do not parse as integers are
            // dropped without notice.
            if (parts.length != 5) {
                continue;
            }
            PortalType type = TYPES_BY_BLOCK_ID.get(parts[4]);
            if (type == null || type.usesVanillaPlacement) {
                continue;
            }
            try {
                ProtectedPortalKey key = new ProtectedPortalKey(
                    parts[0],
                    Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[3])
                );
                PROTECTED_PORTALS.put(key, type);
            } catch (NumberFormatException ignored) {
            }
        }
        System.out.println("[PortalBlockCollector] Loaded " + PROTECTED_PORTALS.size() + " protected portal block(s) from " + protectionFile + ".");
    }

    /**
     * Prefers the data folder under the world root from getWorldPath(LevelResource.ROOT). Any
     * failure, or a result that is not a Path, falls back to a relative config path under the
     * working directory.
     */
    private static Path resolveProtectionFile(Object server) {
        try {
            Class<?> levelResourceClass = Class.forName("net.minecraft.world.level.storage.LevelResource");
            Object rootResource = levelResourceClass.getField("ROOT").get(null);
            Method getWorldPath = findMethodForArguments(server.getClass(), "getWorldPath", rootResource);
            if (getWorldPath != null) {
                Object value = getWorldPath.invoke(server, rootResource);
                if (value instanceof Path) {
                    return ((Path) value).resolve("data").resolve(MOD_ID + "-protected-portals.txt");
                }
            }
        } catch (Throwable ignored) {
        }
        return Path.of("config", MOD_ID + "-protected-portals.txt");
    }

    /**
     * Writes the whole map, as two comment lines followed by one tab-separated line per entry, to
     * a sibling .tmp file, then moves it over the real file. Does nothing until
     * ensureProtectionLoaded has chosen a file.
     */
    private static void saveProtectedPortals() {
        if (!protectionLoaded || protectionFile == null) {
            return;
        }
        try {
            Path parent = protectionFile.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            java.util.List<String> lines = new ArrayList<String>();
            lines.add("# Portal Block Collector protected technical portal blocks");
            lines.add("# dimension<TAB>x<TAB>y<TAB>z<TAB>block_id");
            for (Map.Entry<ProtectedPortalKey, PortalType> entry : PROTECTED_PORTALS.entrySet()) {
                ProtectedPortalKey key = entry.getKey();
                lines.add(key.dimensionId + "\t" + key.x + "\t" + key.y + "\t" + key.z + "\t" + entry.getValue().blockId);
            }
            Path tmp = protectionFile.resolveSibling(protectionFile.getFileName() + ".tmp");
            Files.write(tmp, lines, StandardCharsets.UTF_8);
            try {
                // An atomic replace is tried first; if the file system refuses it, a plain
                // replacing move is used instead.
                Files.move(tmp, protectionFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Throwable ignored) {
                Files.move(tmp, protectionFile, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable throwable) {
            reportRuntimeError("save protected portals", throwable);
        }
    }

    /**
     * A null or empty stack is not a pickaxe. A PickaxeItem instance counts; otherwise the path of
     * the item id must be pickaxe or end in _pickaxe, so minecraft:diamond_pickaxe qualifies
     * through its path diamond_pickaxe.
     */
    private static boolean isPickaxeStack(Object stack) {
        if (stack == null) {
            return false;
        }
        try {
            Object empty = invokeFirstNoArgs(stack, "isEmpty");
            if (Boolean.TRUE.equals(empty)) {
                return false;
            }
            Object item = invokeFirstNoArgs(stack, "getItem");
            if (item == null) {
                return false;
            }
            try {
                Class<?> pickaxe = Class.forName("net.minecraft.world.item.PickaxeItem");
                if (pickaxe.isInstance(item)) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
            String id = itemId(item);
            int split = id.indexOf(':');
            String path = split >= 0 ? id.substring(split + 1) : id;
            return path.endsWith("_pickaxe") || path.equals("pickaxe");
        } catch (Throwable throwable) {
            reportRuntimeError("check portal collection tool", throwable);
            return false;
        }
    }

    /**
     * Returns the registry key text of an item: minecraft:air for null, and unknown when the key
     * is null or the lookup fails.
     */
    private static String itemId(Object item) {
        if (item == null) {
            return "minecraft:air";
        }
        try {
            ensureItemRegistry();
            Object key = itemRegistryGetKey.invoke(itemRegistry, item);
            return key == null ? "unknown" : key.toString();
        } catch (Throwable throwable) {
            reportRuntimeError("resolve held item id", throwable);
            return "unknown";
        }
    }

    /**
     * Takes the first one-argument getKey or getId method found on the registry class that does not
     * return a numeric id. The result is cached once both fields are set.
     */
    private static void ensureItemRegistry() throws Exception {
        if (itemRegistry != null && itemRegistryGetKey != null) {
            return;
        }
        itemRegistry = Class.forName("net.minecraft.core.registries.BuiltInRegistries")
            .getField("ITEM")
            .get(null);
        Method best = null;
        for (Method method : allMethods(itemRegistry.getClass())) {
            if ((method.getName().equals("getKey") || method.getName().equals("getId")) && method.getParameterCount() == 1
                && method.getReturnType() != int.class) {
                best = method;
                break;
            }
        }
        if (best == null) {
            throw new NoSuchMethodException("Item registry getKey");
        }
        makeAccessible(best);
        itemRegistryGetKey = best;
    }

    /**
     * Finds relative, then offset, taking the direction, and returns the neighbouring position it
     * computes.
     */
    private static Object relative(Object pos, Object direction) throws Exception {
        Method method = findMethodForArguments(pos.getClass(), "relative", direction);
        if (method == null) {
            method = findMethodForArguments(pos.getClass(), "offset", direction);
        }
        if (method == null) {
            throw new NoSuchMethodException("BlockPos.relative(Direction)");
        }
        return method.invoke(pos, direction);
    }

    /**
     * Uses the cached getBlockState method for the level's class.
     */
    private static Object getBlockState(Object level, Object pos) throws Exception {
        return worldAccess(level).getBlockState.invoke(level, pos);
    }

    /**
     * Prefers the overload with a recursion-depth argument, passing SET_BLOCK_RECURSION_DEPTH,
     * else the three-argument one. A Boolean result is returned as it is; any other result,
     * including null from a void method, counts as success.
     */
    private static boolean setBlock(Object level, Object pos, Object state, int flags) throws Exception {
        WorldAccess access = worldAccess(level);
        Object result;
        if (access.setBlock4 != null) {
            result = access.setBlock4.invoke(level, pos, state, flags, SET_BLOCK_RECURSION_DEPTH);
        } else if (access.setBlock3 != null) {
            result = access.setBlock3.invoke(level, pos, state, flags);
        } else {
            throw new NoSuchMethodException(level.getClass().getName() + ".setBlock");
        }
        return !(result instanceof Boolean) || ((Boolean) result).booleanValue();
    }

    /**
     * Caches the default state of Blocks.AIR on first use.
     */
    private static Object airState() throws Exception {
        if (airState == null) {
            Object air = Class.forName("net.minecraft.world.level.block.Blocks").getField("AIR").get(null);
            airState = invokeFirstNoArgsStrict(air, "defaultBlockState");
        }
        return airState;
    }

    /**
     * Builds a WorldAccess once per level class and reuses it for every later call.
     */
    private static WorldAccess worldAccess(Object level) throws Exception {
        WorldAccess access = WORLD_ACCESS.get(level.getClass());
        if (access != null) {
            return access;
        }
        access = new WorldAccess(level.getClass());
        WORLD_ACCESS.put(level.getClass(), access);
        return access;
    }

    /**
     * Air or null is replaceable. Otherwise the state's canBeReplaced result decides when that
     * method exists. Without it, a non-empty fluid makes the state replaceable and anything else
     * does not. An exception from canBeReplaced falls through to the fluid test.
     */
    private static boolean stateCanBeReplaced(Object state) {
        if (state == null || stateIsAir(state)) {
            return true;
        }
        try {
            Method canBeReplaced = STATE_CAN_REPLACE.computeIfAbsent(state.getClass(), cls -> findMethodQuiet(cls, "canBeReplaced", 0));
            if (canBeReplaced != null) {
                return Boolean.TRUE.equals(canBeReplaced.invoke(state));
            }
        } catch (Throwable ignored) {
        }
        try {
            // A block holding a fluid counts as replaceable.
            Object fluid = invokeFirstNoArgs(state, "getFluidState");
            if (fluid != null) {
                Object empty = invokeFirstNoArgs(fluid, "isEmpty");
                return empty instanceof Boolean && !((Boolean) empty).booleanValue();
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Uses the state's isAir when present; otherwise it compares the block id with the three air
     * block ids.
     */
    private static boolean stateIsAir(Object state) {
        if (state == null) {
            return true;
        }
        try {
            Method isAir = STATE_IS_AIR.computeIfAbsent(state.getClass(), cls -> findMethodQuiet(cls, "isAir", 0));
            if (isAir != null) {
                return Boolean.TRUE.equals(isAir.invoke(state));
            }
        } catch (Throwable ignored) {
        }
        String id = blockId(state);
        return id.equals("minecraft:air")
            || id.equals("minecraft:cave_air")
            || id.equals("minecraft:void_air");
    }

    /**
     * Gets the block from the state and returns its registry key text. A null state or block maps
     * to minecraft:air; a null key or any failure maps to unknown.
     */
    private static String blockId(Object state) {
        if (state == null) {
            return "minecraft:air";
        }
        try {
            Method getBlock = STATE_GET_BLOCK.computeIfAbsent(state.getClass(), cls -> findMethodQuiet(cls, "getBlock", 0));
            Object block = getBlock == null ? null : getBlock.invoke(state);
            if (block == null) {
                return "minecraft:air";
            }
            ensureBlockRegistry();
            Object key = blockRegistryGetKey.invoke(blockRegistry, block);
            return key == null ? "unknown" : key.toString();
        } catch (Throwable throwable) {
            reportRuntimeError("resolve block id", throwable);
            return "unknown";
        }
    }

    /**
     * Works like ensureItemRegistry, but for BuiltInRegistries.BLOCK: the first one-argument
     * getKey or getId not returning int is cached for blockId.
     */
    private static void ensureBlockRegistry() throws Exception {
        if (blockRegistry != null && blockRegistryGetKey != null) {
            return;
        }
        blockRegistry = Class.forName("net.minecraft.core.registries.BuiltInRegistries")
            .getField("BLOCK")
            .get(null);
        Method best = null;
        for (Method method : allMethods(blockRegistry.getClass())) {
            if ((method.getName().equals("getKey") || method.getName().equals("getId")) && method.getParameterCount() == 1
                && method.getReturnType() != int.class) {
                best = method;
                break;
            }
        }
        if (best == null) {
            throw new NoSuchMethodException("Block registry getKey");
        }
        makeAccessible(best);
        blockRegistryGetKey = best;
    }

    /**
     * Tries the player's addItem, then the inventory's add. A true or non-Boolean result counts as
     * stored, and false from addItem moves on to the inventory. False there, a missing method or
     * an error returns false, so the caller drops the stack instead.
     */
    private static boolean addStackToPlayer(Object player, Object stack) {
        try {
            Method playerAdd = findMethodForArguments(player.getClass(), "addItem", stack);
            if (playerAdd != null) {
                Object result = playerAdd.invoke(player, stack);
                if (!(result instanceof Boolean) || ((Boolean) result).booleanValue()) {
                    return true;
                }
            }
            Object inventory = invokeFirstNoArgs(player, "getInventory");
            if (inventory == null) {
                return false;
            }
            Method add = findMethodForArguments(inventory.getClass(), "add", stack);
            if (add == null) {
                return false;
            }
            Object result = add.invoke(inventory, stack);
            return !(result instanceof Boolean) || ((Boolean) result).booleanValue();
        } catch (Throwable throwable) {
            reportRuntimeError("add portal item to inventory", throwable);
            return false;
        }
    }

    /**
     * Creates an ItemEntity through a public five-argument constructor taking the level, three
     * doubles and the stack. It sets a pickup delay of 10 when that setter exists and adds the
     * entity to the level. Failures are only logged.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void spawnStack(Object level, Object stack, double x, double y, double z) {
        try {
            Class itemEntityClass = Class.forName("net.minecraft.world.entity.item.ItemEntity");
            Constructor ctor = null;
            for (Constructor<?> candidate : itemEntityClass.getConstructors()) {
                Class<?>[] params = candidate.getParameterTypes();
                if (params.length == 5
                    && params[1] == double.class
                    && params[2] == double.class
                    && params[3] == double.class
                    && params[4].isAssignableFrom(stack.getClass())
                    && params[0].isAssignableFrom(level.getClass())) {
                    ctor = candidate;
                    break;
                }
            }
            if (ctor == null) {
                throw new NoSuchMethodException("ItemEntity(Level, double, double, double, ItemStack)");
            }
            Object itemEntity = ctor.newInstance(level, x, y, z, stack);
            Method setPickUpDelay = findCompatibleMethodByName(itemEntity.getClass(), "setPickUpDelay", int.class);
            if (setPickUpDelay != null) {
                setPickUpDelay.invoke(itemEntity, 10);
            }
            Method addFreshEntity = worldAccess(level).addFreshEntity;
            if (addFreshEntity == null) {
                throw new NoSuchMethodException("ServerLevel.addFreshEntity");
            }
            addFreshEntity.invoke(level, itemEntity);
        } catch (Throwable throwable) {
            reportRuntimeError("drop portal item", throwable);
        }
    }

    /**
     * Uses the first public two-argument constructor whose second parameter is int and whose first
     * accepts the item.
     */
    private static Object createItemStack(Object item, int count) throws Exception {
        for (Constructor<?> constructor : Class.forName("net.minecraft.world.item.ItemStack").getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length == 2 && parameters[1] == int.class && parameters[0].isAssignableFrom(item.getClass())) {
                return constructor.newInstance(item, count);
            }
        }
        throw new NoSuchMethodException("ItemStack(ItemLike, int)");
    }

    /**
     * The count is boxed to Integer and matches shrink(int) through wrap; a missing method throws.
     */
    private static void shrinkStack(Object stack, int count) throws Exception {
        Method method = findMethodForArguments(stack.getClass(), "shrink", count);
        if (method == null) {
            throw new NoSuchMethodException("ItemStack.shrink");
        }
        method.invoke(stack, count);
    }

    /**
     * Reads the instabuild field of the player's abilities; any failure means not creative, so the
     * stack shrinks.
     */
    private static boolean isCreative(Object player) {
        try {
            Object abilities = invokeFirstNoArgsStrict(player, "getAbilities");
            Field instabuild = findField(abilities.getClass(), "instabuild");
            return instabuild.getBoolean(abilities);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Only a Boolean true result counts; a missing method or an error means not a spectator.
     */
    private static boolean isSpectator(Object player) {
        try {
            Object result = invokeFirstNoArgs(player, "isSpectator");
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Uses the ServerLevel class when it loads; otherwise it falls back to a test on the class
     * name.
     */
    private static boolean isServerWorld(Object level) {
        if (level == null) {
            return false;
        }
        try {
            Class<?> serverLevel = Class.forName("net.minecraft.server.level.ServerLevel");
            return serverLevel.isInstance(level);
        } catch (Throwable ignored) {
            return level.getClass().getName().contains("ServerLevel");
        }
    }

    /**
     * Sends a literal chat component, trying one-argument sendSystemMessage or sendMessage first,
     * then the two-argument forms with false. A null target, no matching method or any error
     * prints the text to standard output instead.
     */
    private static void sendMessage(Object target, String message) {
        if (target == null) {
            System.out.println("[PortalBlockCollector] " + message);
            return;
        }
        try {
            Object component = Class.forName("net.minecraft.network.chat.Component")
                .getMethod("literal", String.class)
                .invoke(null, message);
            Method send = findMethodForArguments(target.getClass(), "sendSystemMessage", component);
            if (send == null) {
                send = findMethodForArguments(target.getClass(), "sendMessage", component);
            }
            if (send != null) {
                send.invoke(target, component);
                return;
            }
            send = findMethodForArguments(target.getClass(), "sendSystemMessage", component, false);
            if (send == null) {
                send = findMethodForArguments(target.getClass(), "sendMessage", component, false);
            }
            if (send != null) {
                send.invoke(target, component, false);
                return;
            }
        } catch (Throwable ignored) {
        }
        System.out.println("[PortalBlockCollector] " + message);
    }

    /**
     * Resolves an InteractionResult value by name. It tries static fields named wantedName, its
     * upper-case form and PASS, in that order. Then it tries enum constants matching wantedName,
     * then PASS, and for SUCCESS only the static success or sidedSuccess(boolean) factories. It
     * throws when none of these yields a value.
     */
    private static Object interactionResult(String wantedName) {
        try {
            Class<?> result = loadFirstClass("net.minecraft.world.InteractionResult");
            for (String name : java.util.List.of(wantedName, wantedName.toUpperCase(Locale.ROOT), "PASS")) {
                try {
                    Field field;
                    try {
                        field = result.getField(name);
                    } catch (NoSuchFieldException ignored) {
                        field = result.getDeclaredField(name);
                        makeAccessible(field);
                    }
                    if (Modifier.isStatic(field.getModifiers())) {
                        Object value = field.get(null);
                        if (value != null && result.isInstance(value)) {
                            return value;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            Object[] constants = result.getEnumConstants();
            if (constants != null) {
                for (Object constant : constants) {
                    if (((Enum<?>) constant).name().equals(wantedName)) {
                        return constant;
                    }
                }
                for (Object constant : constants) {
                    if (((Enum<?>) constant).name().equals("PASS")) {
                        return constant;
                    }
                }
            }
            if (wantedName.equals("SUCCESS")) {
                for (String methodName : java.util.List.of("success", "sidedSuccess")) {
                    try {
                        Method method = result.getMethod(methodName, boolean.class);
                        if (Modifier.isStatic(method.getModifiers())) {
                            Object value = method.invoke(null, true);
                            if (value != null && result.isInstance(value)) {
                                return value;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable throwable) {
            reportRuntimeError("interaction result", throwable);
        }
        throw new IllegalStateException("Could not resolve Minecraft InteractionResult." + wantedName);
    }

    /**
     * Reads a coordinate through a getter such as getX first; when that is absent or not a Number,
     * it reads the named field.
     */
    private static int blockPosCoordinate(Object pos, String methodName, String fieldName) throws Exception {
        Object value = invokeFirstNoArgs(pos, methodName);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        Field field = findField(pos.getClass(), fieldName);
        return ((Number) field.get(pos)).intValue();
    }

    /**
     * Calls the first method of that name whose parameters accept the arguments. A null target
     * returns null; no match throws.
     */
    private static Object invokeCompatible(Object target, String name, Object... args) throws Exception {
        if (target == null) {
            return null;
        }
        Method method = findMethodForArguments(target.getClass(), name, args);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + name);
        }
        return method.invoke(target, args);
    }

    /**
     * Returns the result of the first named no-argument method, or null when the target is null or
     * every attempt fails. An attempt that finds the method but throws also moves on to the next
     * name.
     */
    private static Object invokeFirstNoArgs(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            try {
                return invokeFirstNoArgsStrict(target, name);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Unlike invokeFirstNoArgs, exceptions from the found method propagate, and the first name
     * with a zero-parameter method is used without trying later names. Throws
     * NoSuchMethodException listing all the names when none match.
     */
    private static Object invokeFirstNoArgsStrict(Object target, String... names) throws Exception {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            Method method = findMethodQuiet(target.getClass(), name, 0);
            if (method != null) {
                return method.invoke(target);
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + String.join("/", names));
    }

    /**
     * Matches by name and argument count, then checks each non-null argument's class against its
     * parameter after wrapping primitives, so an Integer argument fits an int parameter. A null
     * argument matches any parameter. The first match in allMethods order is made accessible and
     * returned.
     */
    private static Method findMethodForArguments(Class<?> type, String name, Object... args) {
        outer:
        for (Method method : allMethods(type)) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            for (int i = 0; i < parameters.length; i++) {
                Object arg = args[i];
                if (arg == null) {
                    continue;
                }
                if (!wrap(parameters[i]).isAssignableFrom(wrap(arg.getClass()))) {
                    continue outer;
                }
            }
            makeAccessible(method);
            return method;
        }
        return null;
    }

    /**
     * Like findMethodForArguments, but checks the given parameter classes, so int.class fits both
     * an int and an Integer parameter.
     */
    private static Method findCompatibleMethodByName(Class<?> type, String name, Class<?>... parameters) {
        outer:
        for (Method method : allMethods(type)) {
            if (!method.getName().equals(name) || method.getParameterCount() != parameters.length) {
                continue;
            }
            Class<?>[] actual = method.getParameterTypes();
            for (int i = 0; i < actual.length; i++) {
                if (!wrap(actual[i]).isAssignableFrom(wrap(parameters[i]))) {
                    continue outer;
                }
            }
            makeAccessible(method);
            return method;
        }
        return null;
    }

    /**
     * Returns the first method with that name and parameter count, whatever its parameter types,
     * or null when none exists.
     */
    private static Method findMethodQuiet(Class<?> type, String name, int parameterCount) {
        for (Method method : allMethods(type)) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                makeAccessible(method);
                return method;
            }
        }
        return null;
    }

    /**
     * Lists declared methods from the class up through each superclass, subclass first, so an
     * override is found before the method it overrides. Then it appends public methods not already
     * present, such as interface defaults.
     */
    private static java.util.List<Method> allMethods(Class<?> type) {
        java.util.List<Method> result = new ArrayList<Method>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                result.add(method);
            }
        }
        for (Method method : type.getMethods()) {
            if (!result.contains(method)) {
                result.add(method);
            }
        }
        return result;
    }

    /**
     * Searches declared fields up the superclass chain, private ones included.
     */
    private static Field findField(Class<?> type, String name) throws Exception {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                makeAccessible(field);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /**
     * Returns the first class that loads, or rethrows the last ClassNotFoundException; with no
     * names it throws a fresh one.
     */
    private static Class<?> loadFirstClass(String... names) throws ClassNotFoundException {
        ClassNotFoundException last = null;
        for (String name : names) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException exception) {
                last = exception;
            }
        }
        throw last == null ? new ClassNotFoundException() : last;
    }

    /**
     * Maps primitives to their wrapper classes so isAssignableFrom can compare them with boxed
     * argument classes.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return type;
    }

    /**
     * A failure to open access is ignored; any later invoke that needs the access fails, and its
     * caller handles that.
     */
    private static void makeAccessible(AccessibleObject object) {
        try {
            object.setAccessible(true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only the first error is printed with its stack trace; every later call prints nothing.
     */
    private static void reportRuntimeError(String action, Throwable throwable) {
        if (!runtimeErrorReported) {
            runtimeErrorReported = true;
            System.err.println("[PortalBlockCollector] Runtime error during " + action + ": " + throwable);
            throwable.printStackTrace(System.err);
        }
    }

    /**
     * Immutable description of one collectible block: its id, its mod or vanilla item, the state
     * written on placement and repair, and the display name used in chat.
     */
    private static final class PortalType {
        final String blockId;
        final String itemId;
        final Object block;
        final Object defaultState;
        final Object item;
        final String spanishName;
        /**
         * True only for the End Portal Frame entry. Such types are placed by vanilla and never
         * recorded as protected.
         */
        final boolean usesVanillaPlacement;

        PortalType(
            String blockId,
            String itemId,
            Object block,
            Object defaultState,
            Object item,
            String spanishName,
            boolean usesVanillaPlacement
        ) {
            this.blockId = blockId;
            this.itemId = itemId;
            this.block = block;
            this.defaultState = defaultState;
            this.item = item;
            this.spanishName = spanishName;
            this.usesVanillaPlacement = usesVanillaPlacement;
        }
    }

    /**
     * Value key for a protected position. Equality and hash use the dimension text and all three
     * coordinates, so keys rebuilt from the file match keys built from live positions.
     */
    private static final class ProtectedPortalKey {
        final String dimensionId;
        final int x;
        final int y;
        final int z;

        ProtectedPortalKey(String dimensionId, int x, int y, int z) {
            this.dimensionId = dimensionId;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ProtectedPortalKey)) {
                return false;
            }
            ProtectedPortalKey key = (ProtectedPortalKey) other;
            return x == key.x && y == key.y && z == key.z && dimensionId.equals(key.dimensionId);
        }

        @Override
        public int hashCode() {
            int value = dimensionId.hashCode();
            value = 31 * value + x;
            value = 31 * value + y;
            return 31 * value + z;
        }
    }

    /**
     * Reflective getBlockState, setBlock and addFreshEntity methods resolved for one level class.
     */
    private static final class WorldAccess {
        final Method getBlockState;
        /**
         * The four-parameter overload takes position, state, flags and a recursion depth; the
         * three-parameter one omits the depth.
         */
        final Method setBlock4;
        final Method setBlock3;
        final Method addFreshEntity;

        WorldAccess(Class<?> levelClass) throws Exception {
            Class<?> blockPos = loadFirstClass("net.minecraft.core.BlockPos");
            Method getBlockState = null;
            Method setBlock4 = null;
            Method setBlock3 = null;
            Method addFreshEntity = null;

            // The loop does not stop at a match, so when several methods fit one slot, the one
            // allMethods lists last is kept.
            for (Method method : allMethods(levelClass)) {
                Class<?>[] parameters = method.getParameterTypes();
                if (method.getName().equals("getBlockState") && parameters.length == 1
                    && parameters[0].isAssignableFrom(blockPos)) {
                    getBlockState = method;
                } else if (method.getName().equals("setBlock") && parameters.length == 4
                    && parameters[0].isAssignableFrom(blockPos)
                    && parameters[2] == int.class
                    && parameters[3] == int.class) {
                    setBlock4 = method;
                } else if (method.getName().equals("setBlock") && parameters.length == 3
                    && parameters[0].isAssignableFrom(blockPos)
                    && parameters[2] == int.class) {
                    setBlock3 = method;
                } else if (method.getName().equals("addFreshEntity") && parameters.length == 1) {
                    addFreshEntity = method;
                }
            }

            // Only getBlockState is required. The other methods may stay null, and their callers
            // throw when they need them.
            if (getBlockState == null) {
                throw new NoSuchMethodException(levelClass.getName() + ".getBlockState");
            }
            makeAccessible(getBlockState);
            if (setBlock4 != null) {
                makeAccessible(setBlock4);
            }
            if (setBlock3 != null) {
                makeAccessible(setBlock3);
            }
            if (addFreshEntity != null) {
                makeAccessible(addFreshEntity);
            }
            this.getBlockState = getBlockState;
            this.setBlock4 = setBlock4;
            this.setBlock3 = setBlock3;
            this.addFreshEntity = addFreshEntity;
        }
    }
}
