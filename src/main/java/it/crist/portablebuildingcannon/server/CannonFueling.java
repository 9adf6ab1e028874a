package it.crist.portablebuildingcannon.server;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.StoredItemStack;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The upgradable fuel tank and the fuel magazine.
 *
 * <p>The magazine is stored as a {@link StoredItemStack} holding fire charges or gunpowder. The
 * tank holds uniform fuel units: gunpowder fills {@link #UNITS_PER_GUNPOWDER}, a fire charge fills
 * {@link #UNITS_PER_FIRE_CHARGE}.
 */
public final class CannonFueling {

    /** Tank size before any Fuel upgrades. */
    public static final int BASE_CAPACITY = 8000;
    /**
     * Five Fuel levels give 8000 + 5 × 4000 = 28000, which equals MAX_CAPACITY.
     */
    public static final int CAPACITY_PER_LEVEL = 4000;
    public static final int MAX_CAPACITY = 28000;
    public static final int CAPACITY = 20000;
    /**
     * One fire charge is worth two gunpowder: 200 units against 100.
     */
    public static final int UNITS_PER_FIRE_CHARGE = 200;

    public static final int UNITS_PER_GUNPOWDER = 100;

    /** Most fuel items the magazine holds. */
    public static final int MAX_STORED_FUEL_ITEMS = 64;

    public static final int UNITS_PER_CHARGE = 200;
    public static final int MAX_STORED_CHARGES = 64;
    public static final int UNITS_PER_BLOCK = 1;

    private CannonFueling() {}

    /** Current tank size as given by the tool's upgrades. */
    public static int capacity(ItemStack cannon) {
        return CannonUpgrades.of(cannon).fuelCapacity(cannon);
    }

    /**
     * A stored value above the current capacity reads as the capacity, but the component is not
     * rewritten here.
     */
    public static int powder(ItemStack cannon) {
        return Math.clamp(
                cannon.getOrDefault(PortableBuildingCannon.POWDER_UNITS.get(), 0),
                0,
                capacity(cannon));
    }

    /**
     * Counts items of whichever fuel is loaded, gunpowder included.
     */
    public static int charges(ItemStack cannon) {
        return ammo(cannon).getCount();
    }

    public static void setPowder(ItemStack cannon, int amount) {
        // Any amount above capacity is lost.
        int clamped = Math.clamp(amount, 0, capacity(cannon));
        // An empty tank removes the component instead of storing zero.
        if (clamped == 0) {
            cannon.remove(PortableBuildingCannon.POWDER_UNITS.get());
        } else {
            cannon.set(PortableBuildingCannon.POWDER_UNITS.get(), clamped);
        }
    }

    /** Writes the magazine as {@code amount} fire charges. */
    public static void setCharges(ItemStack cannon, int amount) {
        setAmmo(cannon, new ItemStack(Items.FIRE_CHARGE, Math.clamp(amount, 0, MAX_STORED_FUEL_ITEMS)));
    }

    /**
     * Adds fire charges to the magazine, accepting at most what it can hold. Returns the count
     * accepted: zero when another fuel type is loaded.
     */
    public static int addCharges(ItemStack cannon, int amount) {
        ItemStack loaded = ammo(cannon);
        if (!loaded.isEmpty() && !loaded.is(Items.FIRE_CHARGE)) {
            return 0;
        }
        // A negative amount accepts nothing. With 60 loaded and 10 offered, 4 are accepted.
        int accepted = Math.min(Math.max(0, amount), MAX_STORED_FUEL_ITEMS - loaded.getCount());
        if (accepted > 0) {
            setAmmo(cannon, new ItemStack(Items.FIRE_CHARGE, loaded.getCount() + accepted));
        }
        return accepted;
    }

    /**
     * Converts whole loaded fuel items into tank units via {@link #unitsPerItem}, as far as the tank
     * has room. Returns the items consumed.
     */
    public static int reload(ItemStack cannon) {
        int powder = powder(cannon);
        ItemStack loaded = ammo(cannon);
        int units = unitsPerItem(loaded);
        if (units <= 0) {
            return 0;
        }
        // Only whole items are converted. With capacity 8000 and 7850 units in the tank, one
        // gunpowder (100) fits but no fire charge (200). The leftover room stays empty.
        int maxByValue = (capacity(cannon) - powder) / units;
        int batch = Math.min(loaded.getCount(), maxByValue);
        if (batch > 0) {
            setPowder(cannon, powder + batch * units);
            // ammo returns a copy, so the shrunk stack must be written back. A count of zero makes
            // setAmmo remove the component.
            loaded.shrink(batch);
            setAmmo(cannon, loaded);
        }
        return batch;
    }

    /** Units available in total: the tank plus the value of everything in the magazine. */
    public static int availableFuelAmount(ItemStack cannon) {
        ItemStack loaded = ammo(cannon);
        // Not capped by capacity and not scaled by the cost multiplier.
        return powder(cannon) + loaded.getCount() * unitsPerItem(loaded);
    }

    /** The two items that may be loaded as fuel. */
    public static boolean isFuel(ItemStack stack) {
        return stack.is(Items.FIRE_CHARGE) || stack.is(Items.GUNPOWDER);
    }

    /** What one item of the loaded fuel is worth in tank units. */
    public static int unitsPerItem(ItemStack fuel) {
        if (fuel.is(Items.FIRE_CHARGE)) {
            return UNITS_PER_FIRE_CHARGE;
        }
        if (fuel.is(Items.GUNPOWDER)) {
            return UNITS_PER_GUNPOWDER;
        }
        return 0;
    }

    /** The loaded stack (count clamped to what the magazine can hold), returned as a copy. */
    public static ItemStack ammo(ItemStack cannon) {
        // A copy, so callers may mutate it without touching the stored component.
        ItemStack stored = cannon
                .getOrDefault(PortableBuildingCannon.FUEL_AMMO.get(), StoredItemStack.EMPTY)
                .copy();
        if (!stored.isEmpty() && isFuel(stored)) {
            stored.setCount(Math.min(stored.getCount(), MAX_STORED_FUEL_ITEMS));
            // Reading has a side effect: once a valid stack is found, the integer component is
            // dropped.
            cannon.remove(PortableBuildingCannon.FIRE_CHARGES.get());
            return stored;
        }

        // Migrates stacks that still store the legacy fire-charge count.
        int legacy = Math.clamp(
                cannon.getOrDefault(PortableBuildingCannon.FIRE_CHARGES.get(), 0),
                0,
                MAX_STORED_FUEL_ITEMS);
        if (legacy > 0) {
            ItemStack migrated = new ItemStack(Items.FIRE_CHARGE, legacy);
            setAmmo(cannon, migrated);
            return migrated;
        }
        // An empty or non-fuel stored stack is cleared, together with the integer component.
        cannon.remove(PortableBuildingCannon.FUEL_AMMO.get());
        cannon.remove(PortableBuildingCannon.FIRE_CHARGES.get());
        return ItemStack.EMPTY;
    }

    /** Installs the loaded stack (clamped), and migrates a legacy integer away. */
    public static void setAmmo(ItemStack cannon, ItemStack ammo) {
        // Removed on every write, so the two storage forms never coexist after a set.
        cannon.remove(PortableBuildingCannon.FIRE_CHARGES.get());
        if (ammo.isEmpty() || !isFuel(ammo)) {
            cannon.remove(PortableBuildingCannon.FUEL_AMMO.get());
            return;
        }
        ItemStack stored = ammo.copy();
        stored.setCount(Math.min(stored.getCount(), MAX_STORED_FUEL_ITEMS));
        cannon.set(PortableBuildingCannon.FUEL_AMMO.get(), StoredItemStack.of(stored));
    }

    /** Affordability check after reloading. A non-positive cost is always free. */
    public static boolean hasUnits(ItemStack cannon, int amount) {
        // Even a pure check moves magazine items into the tank, so it changes the stack. A
        // non-positive amount scales to 0 and always passes.
        reload(cannon);
        return powder(cannon) >= scaledCost(cannon, amount);
    }

    /** Deducts {@code amount}; returns whether the cost was fully covered. Non-positive costs pass free. */
    public static boolean consume(ItemStack cannon, int amount) {
        // Returns before reload, so a free action never pulls items from the magazine.
        if (amount <= 0) {
            return true;
        }
        reload(cannon);
        int have = powder(cannon);
        int scaled = scaledCost(cannon, amount);
        if (have < scaled) {
            return false;
        }
        setPowder(cannon, have - scaled);
        return true;
    }

    /** {@code amount} units after the fuel cost multiplier; a positive cost never falls below 1 unit. */
    public static int scaledCost(ItemStack cannon, int amount) {
        if (amount <= 0) {
            return 0;
        }
        // Rounded to nearest, then raised to at least 1. For example, 10 × 0.75 = 7.5 gives 8, and
        // 3 × 0.1 = 0.3 gives 1.
        return Math.max(1, (int) Math.round(
                amount * CannonUpgrades.of(cannon).fuelCostMultiplier()));
    }

    /**
     * Adds powder back. Returns the units actually credited; anything beyond capacity is dropped.
     */
    public static int refund(ItemStack cannon, int amount) {
        // Credits raw units without the cost multiplier. With capacity 8000, 7900 stored and 300
        // refunded, 100 are credited.
        int capped = Math.min(Math.max(0, amount), capacity(cannon) - powder(cannon));
        if (capped > 0) {
            setPowder(cannon, powder(cannon) + capped);
        }
        return capped;
    }
}
