/*
 * Works out a cannon's upgrade levels and unlocked shapes, the stats those levels give, and the
 * buying of upgrades with experience nuggets. Upgrade data lives on the cannon stack as a
 * component, stored through CODEC and sent over the network through STREAM_CODEC. A purchase calls
 * of to read the current upgrades, prices the step with statCost or shapeCost, and takes nuggets
 * with tryPay. tryPay searches the player's inventory and one level of container items through
 * NestedInventory. If payment succeeds, the new immutable record is written back onto the stack.
 */
package it.crist.portablebuildingcannon.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Immutable record of the five stat levels and the set of unlocked shapes. The compact constructor
 * clamps and copies every input, so each instance, including ones decoded from disk or network,
 * holds levels in 0..MAX_LEVEL and a non-empty unmodifiable shape set.
 */
public record CannonUpgrades(int speedLevel, int rangeLevel, int capacityLevel, int efficiencyLevel, int schematicLevel,
                             Set<WandShape> unlockedShapes) {
    
    /**
     * Upper bound for every stat level: the constructor clamps to it, CODEC rejects values above
     * it, and applyStatPurchase stops at it.
     */
    public static final int MAX_LEVEL = 5;
    
    public static final int BASE_STAT_COST = 128;
    public static final int SHAPE_COST_SIMPLE = 128;
    public static final int SHAPE_COST_ADVANCED = 256;
    public static final int SHAPE_COST_MINING = 384;
    
    /**
     * Starting state of a cannon: all stats at 0 with four basic shapes unlocked. This set must
     * stay non-empty, because the constructor's empty-set fallback reads DEFAULT, which is still
     * null while this field is being built.
     */
    public static final CannonUpgrades DEFAULT = new CannonUpgrades(
        0, 0, 0, 0, 0,
        Set.of(WandShape.FLOOD, WandShape.SINGLE, WandShape.ROW, WandShape.COLUMN)
    );
    
    /**
     * Persistent form of the record. Each level field is optional and defaults to 0, and values
     * outside 0..MAX_LEVEL fail to decode. Shapes are written as a list, because the codec has no
     * set type. On decode the list goes back to a set in fromCodecParts, so duplicates collapse.
     */
    public static final Codec<CannonUpgrades> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.intRange(0, MAX_LEVEL).optionalFieldOf("speed", 0).forGetter(CannonUpgrades::speedLevel),
        Codec.intRange(0, MAX_LEVEL).optionalFieldOf("range", 0).forGetter(CannonUpgrades::rangeLevel),
        Codec.intRange(0, MAX_LEVEL).optionalFieldOf("capacity", 0).forGetter(CannonUpgrades::capacityLevel),
        Codec.intRange(0, MAX_LEVEL).optionalFieldOf("efficiency", 0).forGetter(CannonUpgrades::efficiencyLevel),
        Codec.intRange(0, MAX_LEVEL).optionalFieldOf("schematic", 0).forGetter(CannonUpgrades::schematicLevel),
        WandShape.CODEC.listOf().optionalFieldOf("shapes", List.copyOf(DEFAULT.unlockedShapes))
            .forGetter(upgrades -> List.copyOf(upgrades.unlockedShapes))
    ).apply(instance, (speed, range, capacity, efficiency, schematic, shapes) ->
        fromCodecParts(speed, range, capacity, efficiency, schematic, shapes)
    ));
    
    /**
     * Network form, built from writeStream and readStream, which must keep the same field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CannonUpgrades> STREAM_CODEC =
        StreamCodec.of(CannonUpgrades::writeStream, CannonUpgrades::readStream);
    
    public enum StatType {
        SPEED("speed"),
        RANGE("range"),
        CAPACITY("capacity"),
        EFFICIENCY("efficiency"),
        SCHEMATIC("schematic");
        
        /**
         * Lower-case key matching the field names that CODEC uses for the same stat.
         */
        public final String serializedName;
        StatType(String n) { this.serializedName = n; }
    }
    
    public CannonUpgrades {
        // Out-of-range levels are pulled into range rather than rejected; for example, 7 becomes 5
        // and -1 becomes 0.
        speedLevel = Math.clamp(speedLevel, 0, MAX_LEVEL);
        rangeLevel = Math.clamp(rangeLevel, 0, MAX_LEVEL);
        capacityLevel = Math.clamp(capacityLevel, 0, MAX_LEVEL);
        efficiencyLevel = Math.clamp(efficiencyLevel, 0, MAX_LEVEL);
        schematicLevel = Math.clamp(schematicLevel, 0, MAX_LEVEL);
        // A null or empty set falls back to the default four shapes, so a cannon never ends up
        // with no usable shape. Any other set is copied into an unmodifiable one.
        unlockedShapes = unlockedShapes == null || unlockedShapes.isEmpty()
            ? DEFAULT.unlockedShapes
            : Set.copyOf(unlockedShapes);
    }
    
    /**
     * When upgrading is turned off in the config, the tool is ignored and every cannon gets the
     * configured fixed levels with all shapes unlocked. Otherwise, a non-cannon stack, or a cannon
     * without the component, yields DEFAULT.
     */
    public static CannonUpgrades of(ItemStack tool) {
        if (!PortableBuildingCannonConfig.upgradingEnabled()) {
            return new CannonUpgrades(
                PortableBuildingCannonConfig.disabledSpeedLevel(),
                PortableBuildingCannonConfig.disabledRangeLevel(),
                PortableBuildingCannonConfig.disabledCapacityLevel(),
                PortableBuildingCannonConfig.disabledEfficiencyLevel(),
                PortableBuildingCannonConfig.disabledSchematicLevel(),
                Set.of(WandShape.values())
            );
        }
        if (!tool.is(PortableBuildingCannon.CANNON.get())) return DEFAULT;
        return tool.getOrDefault(PortableBuildingCannon.CANNON_UPGRADES.get(), DEFAULT);
    }
    
    /**
     * Sum of the five stat levels, 0..25. Unlocked shapes are not counted. applyStatPurchase uses
     * this sum to pick the stack's rarity.
     */
    public int totalLevel() {
        return speedLevel + rangeLevel + capacityLevel + efficiencyLevel + schematicLevel;
    }
    
    public int placementsPerTick(ItemStack tool) {
        // Level 0 places one block per tick, and each level adds one, so level 5 gives 6.
        return 1 + speedLevel;
    }
    
    public int targetingRange(ItemStack tool) {
        // Base range of 12 plus 4 per level; for example, level 3 gives 24 and level 5 gives 32.
        return 12 + 4 * rangeLevel;
    }
    
    public int fuelCapacity(ItemStack tool) {
        // Capacity grows by 4000 per level: 8000 at level 0, 16000 at level 2 and 28000 at level
        // 5.
        return 8000 + 4000 * capacityLevel;
    }
    
    public double fuelCostMultiplier() {
        // Multiplier falls by 0.1 per level, from 1.5 at level 0 to 1.0 at level 5. Higher
        // efficiency therefore means a smaller cost.
        return 1.5 - 0.1 * efficiencyLevel;
    }
    
    public int efficiencyPercent() {
        // Rounding absorbs floating-point error in the multiplier: at level 3, 1.5 - 0.3 comes out
        // just under 1.2, and rounding still gives 120.
        return (int) Math.round(fuelCostMultiplier() * 100.0);
    }
    
    public int schematicLimit() {
        // Block limit per schematic doubles up to level 3 and then rises by 256 per level. Any
        // value outside 0..5 falls back to 64, although the constructor already keeps the level in
        // range.
        return switch (schematicLevel) {
            case 0 -> 64;
            case 1 -> 128;
            case 2 -> 256;
            case 3 -> 512;
            case 4 -> 768;
            case 5 -> 1024;
            default -> 64;
        };
    }
    
    /**
     * Same table as schematicLimit, for a level that has no record instance around it.
     */
    public static int schematicLimitForLevel(int level) {
        return switch (level) {
            case 0 -> 64;
            case 1 -> 128;
            case 2 -> 256;
            case 3 -> 512;
            case 4 -> 768;
            case 5 -> 1024;
            default -> 64;
        };
    }
    
    public boolean isUnlocked(WandShape shape) {
        return unlockedShapes.contains(shape);
    }

    /**
     * Builds the list in WandShape declaration order, keeping only shapes that are both allowed in
     * the settings' current mode and unlocked. The result can be empty if no unlocked shape fits
     * the mode.
     */
    public static List<WandShape> shapesFor(CannonSettings settings, CannonUpgrades upgrades) {
        List<WandShape> available = new ArrayList<>();
        for (WandShape shape : WandShape.values()) {
            if (shape.availableIn(settings.mode()) && upgrades.isUnlocked(shape)) {
                available.add(shape);
            }
        }
        return available;
    }

    /**
     * Price grows geometrically with the current level: base * factor^level, rounded. For example,
     * with a base of 100 and a factor of 1.5, level 2 costs round(225) = 225.
     */
    public static int statCost(StatType type, CannonUpgrades u) {
        int level = levelOf(type, u);
        return (int) Math.round(PortableBuildingCannonConfig.statBaseCost() * Math.pow(PortableBuildingCannonConfig.statCostGrowthFactor(), level));
    }

    public static int shapeCost(WandShape shape) {
        // The destructive check comes first, so a destructive shape always costs the mining price,
        // even if it is also listed among the advanced ones.
        return shape.isDestructive() ? SHAPE_COST_MINING
            : switch (shape) {
                case SPHERE, BOX, ROCK -> SHAPE_COST_ADVANCED;
                default -> SHAPE_COST_SIMPLE;
            };
    }

    public static int levelOf(StatType type, CannonUpgrades u) {
        return switch (type) {
            case SPEED -> u.speedLevel();
            case RANGE -> u.rangeLevel();
            case CAPACITY -> u.capacityLevel();
            case EFFICIENCY -> u.efficiencyLevel();
            case SCHEMATIC -> u.schematicLevel();
        };
    }

    /**
     * A null or non-cannon stack gets the global config limit instead of an upgrade-based one.
     */
    public static int effectiveSchematicLimit(ItemStack tool) {
        if (tool == null || !tool.is(PortableBuildingCannon.CANNON.get())) {
            return PortableBuildingCannonConfig.maxSchematicBlocks();
        }
        return of(tool).schematicLimit();
    }
    
    /**
     * The main hand is checked before the off hand, so a cannon in the main hand decides the limit
     * when both hands hold one. With no cannon in either hand, the config maximum applies.
     */
    public static int effectiveSchematicLimit(Player player) {
        if (player == null) return PortableBuildingCannonConfig.maxSchematicBlocks();
        ItemStack main = player.getMainHandItem();
        if (main.is(PortableBuildingCannon.CANNON.get())) return of(main).schematicLimit();
        ItemStack off = player.getOffhandItem();
        if (off.is(PortableBuildingCannon.CANNON.get())) return of(off).schematicLimit();
        return PortableBuildingCannonConfig.maxSchematicBlocks();
    }
    
    /**
     * Returns a new record with only the chosen stat replaced. newLevel still passes through the
     * constructor's clamp.
     */
    public CannonUpgrades withStatLevel(StatType type, int newLevel) {
        return new CannonUpgrades(
            type == StatType.SPEED ? newLevel : speedLevel,
            type == StatType.RANGE ? newLevel : rangeLevel,
            type == StatType.CAPACITY ? newLevel : capacityLevel,
            type == StatType.EFFICIENCY ? newLevel : efficiencyLevel,
            type == StatType.SCHEMATIC ? newLevel : schematicLevel,
            this.unlockedShapes
        );
    }
    
    public CannonUpgrades withUnlockedShape(WandShape shape) {
        // Copies into a mutable set because the stored set is unmodifiable. The constructor then
        // copies the result back into an unmodifiable set.
        Set<WandShape> next = new HashSet<>(unlockedShapes);
        next.add(shape);
        return new CannonUpgrades(speedLevel, rangeLevel, capacityLevel, efficiencyLevel, schematicLevel, next);
    }

    private static Item xpNugget() {
        return AllItems.EXP_NUGGET.get();
    }

    /**
     * Counts nuggets in the player's own slots and inside any container items they carry. A null
     * player counts as 0.
     */
    public static int countNuggets(Player player) {
        if (player == null) return 0;
        return countNuggets(NestedInventory.of(player));
    }

    private static int countNuggets(NestedInventory inv) {
        // Summed as a long and capped at Integer.MAX_VALUE, so many large stacks cannot overflow
        // the int result.
        long total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(xpNugget())) {
                // Simulated extraction counts only what could actually be taken
                ItemStack extractable = inv.extract(i, s.getCount(), true);
                if (extractable.is(xpNugget())) {
                    total += extractable.getCount();
                }
            }
        }
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    /**
     * Returns the new upgrades, or null when upgrading is off, the stat is already at MAX_LEVEL,
     * or payment fails. On failure, missingFeedback receives the shortfall. That shortfall is
     * computed after tryPay has returned any partial payment, so it reflects the player's real
     * remaining count. On success, the stack gets both the new component and a rarity based on the
     * new total level.
     */
    public static CannonUpgrades applyStatPurchase(ServerPlayer player, ItemStack tool, StatType type, IntConsumer missingFeedback) {
        if (!PortableBuildingCannonConfig.upgradingEnabled()) return null;
        CannonUpgrades current = of(tool);
        int level = levelOf(type, current);
        if (level >= MAX_LEVEL) return null;
        int cost = statCost(type, current);
        if (!tryPay(player, cost)) {
            if (missingFeedback != null) missingFeedback.accept(cost - countNuggets(player));
            return null;
        }
        CannonUpgrades next = current.withStatLevel(type, level + 1);
        tool.set(PortableBuildingCannon.CANNON_UPGRADES.get(), next);
        tool.set(DataComponents.RARITY, PortableBuildingCannonItem.getRarityForLevel(next.totalLevel()));
        return next;
    }

    /**
     * Works like applyStatPurchase, but returns null for an already-unlocked shape. It leaves
     * rarity unchanged, since shapes do not count toward totalLevel.
     */
    public static CannonUpgrades applyShapePurchase(ServerPlayer player, ItemStack tool, WandShape shape, IntConsumer missingFeedback) {
        if (!PortableBuildingCannonConfig.upgradingEnabled()) return null;
        CannonUpgrades current = of(tool);
        if (current.isUnlocked(shape)) return null;
        int cost = shapeCost(shape);
        if (!tryPay(player, cost)) {
            if (missingFeedback != null) missingFeedback.accept(cost - countNuggets(player));
            return null;
        }
        CannonUpgrades next = current.withUnlockedShape(shape);
        tool.set(PortableBuildingCannon.CANNON_UPGRADES.get(), next);
        return next;
    }

    /**
     * A zero or negative amount succeeds without touching the inventory. The full count is checked
     * before anything is removed, so a clear shortage fails with no side effects.
     */
    public static boolean tryPay(ServerPlayer player, int amount) {
        if (amount <= 0) return true;
        NestedInventory inv = NestedInventory.of(player);
        if (countNuggets(inv) < amount) return false;

        List<ItemStack> taken = new ArrayList<>();
        int remaining = amount;
        // Takes from slots in order, flat slots first and then container contents, until the
        // amount is met. Each slot gives at most what is still owed.
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (!s.is(xpNugget())) continue;
            int grab = Math.min(remaining, s.getCount());
            ItemStack extracted = inv.extract(i, grab);
            if (!extracted.isEmpty()) {
                taken.add(extracted);
                // Subtracts only what was actually handed back, which can be less than the amount
                // requested.
                if (extracted.is(xpNugget())) remaining -= extracted.getCount();
            }
        }
        if (remaining != 0) {
            // Payment fell short: hand back everything already taken
            for (ItemStack t : taken) player.getInventory().placeItemBackInInventory(t);
            return false;
        }
        return true;
    }

    private static CannonUpgrades readStream(RegistryFriendlyByteBuf buf) {
        int speed = buf.readVarInt();
        int range = buf.readVarInt();
        int capacity = buf.readVarInt();
        int efficiency = buf.readVarInt();
        int schematic = buf.readVarInt();
        // Shape count, followed by that many WandShape ordinals. Ordinals outside the enum's range
        // are skipped rather than causing a failure.
        int n = buf.readVarInt();
        Set<WandShape> shapes = new HashSet<>();
        for (int i = 0; i < n; i++) {
            int ord = buf.readVarInt();
            if (ord >= 0 && ord < WandShape.values().length) {
                shapes.add(WandShape.values()[ord]);
            }
        }
        return new CannonUpgrades(speed, range, capacity, efficiency, schematic, shapes);
    }
    
    private static void writeStream(RegistryFriendlyByteBuf buf, CannonUpgrades value) {
        buf.writeVarInt(value.speedLevel());
        buf.writeVarInt(value.rangeLevel());
        buf.writeVarInt(value.capacityLevel());
        buf.writeVarInt(value.efficiencyLevel());
        buf.writeVarInt(value.schematicLevel());
        buf.writeVarInt(value.unlockedShapes().size());
        for (WandShape shape : value.unlockedShapes()) {
            // Shapes are sent by ordinal, so both sides must declare WandShape constants in the
            // same order.
            buf.writeVarInt(shape.ordinal());
        }
    }
    
    private static CannonUpgrades fromCodecParts(Integer speed, Integer range, Integer capacity,
                                                  Integer efficiency, Integer schematic, List<WandShape> shapes) {
        return new CannonUpgrades(speed, range, capacity, efficiency, schematic, new HashSet<>(shapes));
    }
}
