/*
 * Decides whether a container can supply a list of Create item requirements, and removes the
 * materials when it can. Consume-type requirements are matched to slots by a maximum-flow
 * computation (source to requirement to slot to sink), so a stack that several requirements match
 * is shared out between them rather than counted for each. Durability requirements are then served
 * one use at a time against a copy of what the consumables leave. allocate builds an Allocation
 * that audit, displayAvailability and consumePreserving all read, and consumePreserving replays
 * its per-slot counts and damage slots on the live inventory within the same call.
 */
package it.crist.portablebuildingcannon.item;

import com.simibubi.create.content.schematics.requirement.ItemRequirement.ItemUseType;
import com.simibubi.create.content.schematics.requirement.ItemRequirement.StackRequirement;

import it.crist.portablebuildingcannon.data.NestedInventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class CannonMaterials {
	private CannonMaterials() {
	}

	/**
	 * Runs the full allocation on copies and keeps only the verdict, so the inventory is left
	 * untouched.
	 */
	public static Audit audit(Container inventory, List<StackRequirement> requirements) {
		return allocate(inventory, requirements).audit();
	}

	/**
	 * With nothing reserved for later requirements, an unsatisfied audit returns false before
	 * anything is removed.
	 */
	public static boolean consume(Container inventory, List<StackRequirement> requirements) {
		return consumePreserving(inventory, requirements, List.of());
	}

	public static Audit audit(NestedInventory inventory, List<StackRequirement> requirements) {
		return allocate(inventory, requirements).audit();
	}

	public static boolean consume(NestedInventory inventory, List<StackRequirement> requirements) {
		return consumePreserving(inventory, requirements, List.of());
	}

	/**
	 * Returns the number of consumable items that can be supplied now,
	 * computed as a combined maximum bipartite flow so overlapping requirements
	 * never double-count the same material stack.
	 */
	public static int availableConsumables(Container inventory, List<StackRequirement> sourceRequirements) {
		List<StackRequirement> requirements = sourceRequirements.stream()
				.filter(requirement -> isUsable(requirement, ItemUseType.CONSUME))
				.toList();
		if (requirements.isEmpty()) {
			return 0;
		}
		int requirementCount = requirements.size();
		int slotCount = inventory.getContainerSize();
		// Node layout is the source at 0, requirements at 1..n, then one node per slot, then the
		// sink. For example, 2 requirements and 3 slots give requirement nodes 1-2, slot nodes 3-5
		// and sink 6.
		int source = 0;
		int requirementOffset = 1;
		int slotOffset = requirementOffset + requirementCount;
		int sink = slotOffset + slotCount;
		FlowNetwork network = new FlowNetwork(sink + 1);
		for (int requirementIndex = 0; requirementIndex < requirementCount; requirementIndex++) {
			StackRequirement requirement = requirements.get(requirementIndex);
			int demand = requirement.stack.getCount();
			// The source edge caps what one requirement may draw at its own count.
			network.addEdge(source, requirementOffset + requirementIndex, demand);
			for (int slot = 0; slot < slotCount; slot++) {
				ItemStack candidate = inventory.getItem(slot);
				if (!candidate.isEmpty() && requirement.matches(candidate)) {
					// The match edge only needs to be at least the demand. How much one stack
					// gives is limited by its sink edge below.
					network.addEdge(requirementOffset + requirementIndex, slotOffset + slot, demand);
				}
			}
		}
		for (int slot = 0; slot < slotCount; slot++) {
			ItemStack candidate = inventory.getItem(slot);
			if (!candidate.isEmpty()) {
				// A slot gives at most its stack size across all requirements that match it. For
				// example, two requirements of 10 cobblestone against one slot of 16 yield 16, not
				// 20.
				network.addEdge(slotOffset + slot, sink, candidate.getCount());
			}
		}
		return network.maxFlow(source, sink);
	}

	/**
	 * Status and tooltip availability normalize damageable inputs to whole
	 * items while still performing the real damage allocation for the
	 * satisfied flag. Damage uses are excluded from the consumable flow.
	 */
	public static DisplayAvailability displayAvailability(Container inventory, List<StackRequirement> sourceRequirements) {
		int required = sourceRequirements.stream()
				.filter(requirement -> isUsable(requirement, ItemUseType.CONSUME))
				.mapToInt(requirement -> requirement.stack.getCount())
				.sum();
		int available = Math.min(required, availableConsumables(inventory, sourceRequirements));
		List<StackRequirement> damageRequirements = sourceRequirements.stream()
				.filter(requirement -> isUsable(requirement, ItemUseType.DAMAGE))
				.toList();
		int requiredDamageUses = damageRequirements.stream()
				.mapToInt(requirement -> requirement.stack.getCount())
				.sum();
		// Damage uses are turned into whole items using the largest max damage among the requested
		// damageable stacks.
		int maxDamage = damageRequirements.stream()
				.map(requirement -> requirement.stack)
				.filter(ItemStack::isDamageableItem)
				.mapToInt(ItemStack::getMaxDamage)
				.max()
				.orElse(0);
		// For example, 70 uses with a max damage of 64 need 1 + 69/64 = 2 items.
		int requiredDamageItems = maxDamage <= 0 ? 0 : divideRoundUp(requiredDamageUses, maxDamage);
		int availableDamageUses = availableDamageUses(inventory, damageRequirements);
		// When uses fall short, only whole items count, by integer division. For example, 100
		// available uses against 130 required at max damage 64 show min(3, 1) = 1 item.
		int availableDamageItems = requiredDamageItems == 0 ? 0
				: availableDamageUses >= requiredDamageUses
						? requiredDamageItems
						: Math.min(requiredDamageItems, availableDamageUses / maxDamage);
		return new DisplayAvailability(
				available + availableDamageItems,
				required + requiredDamageItems,
				audit(inventory, sourceRequirements).satisfied());
	}

	/**
	 * Same network shape as availableConsumables, but only damageable stacks are linked. Each
	 * slot's sink capacity is its remaining durability times its stack size, so the result is
	 * measured in uses, not items.
	 */
	private static int availableDamageUses(Container inventory, List<StackRequirement> requirements) {
		if (requirements.isEmpty()) {
			return 0;
		}
		int requirementCount = requirements.size();
		int slotCount = inventory.getContainerSize();
		int source = 0;
		int requirementOffset = 1;
		int slotOffset = requirementOffset + requirementCount;
		int sink = slotOffset + slotCount;
		FlowNetwork network = new FlowNetwork(sink + 1);
		for (int requirementIndex = 0; requirementIndex < requirementCount; requirementIndex++) {
			StackRequirement requirement = requirements.get(requirementIndex);
			int demand = requirement.stack.getCount();
			network.addEdge(source, requirementOffset + requirementIndex, demand);
			for (int slot = 0; slot < slotCount; slot++) {
				ItemStack candidate = inventory.getItem(slot);
				if (!candidate.isEmpty()
						&& candidate.isDamageableItem()
						&& requirement.matches(candidate)) {
					network.addEdge(requirementOffset + requirementIndex, slotOffset + slot, demand);
				}
			}
		}
		for (int slot = 0; slot < slotCount; slot++) {
			ItemStack candidate = inventory.getItem(slot);
			if (!candidate.isEmpty() && candidate.isDamageableItem()) {
				// Computed in long and clamped to Integer.MAX_VALUE so that durability times count
				// cannot overflow an int. Damage beyond max damage is floored at 0.
				long durability = (long) Math.max(0, candidate.getMaxDamage() - candidate.getDamageValue()) * candidate.getCount();
				network.addEdge(slotOffset + slot, sink, (int) Math.min(Integer.MAX_VALUE, durability));
			}
		}
		return network.maxFlow(source, sink);
	}

	private static int divideRoundUp(int value, int divisor) {
		// Ceiling division for positive values; zero or negative gives 0. For example, (130, 64)
		// gives 1 + 129/64 = 3. Callers ensure that the divisor is positive.
		return value <= 0 ? 0 : 1 + (value - 1) / divisor;
	}

	/**
	 * Reserves materials required by the remaining requirements while consuming
	 * the current ones. The allocation is evaluated as one maximum-flow problem
	 * over both groups, so the current group cannot take materials the remaining
	 * group needs.
	 */
	public static boolean consumePreserving(Container inventory, List<StackRequirement> current,
			List<StackRequirement> remaining) {
		List<StackRequirement> combined = new ArrayList<>(current.size() + remaining.size());
		combined.addAll(current);
		combined.addAll(remaining);
		Allocation allocation = allocate(inventory, combined);
		// The current and remaining groups together must be satisfiable, otherwise nothing is
		// touched.
		if (!allocation.audit().satisfied()) {
			return false;
		}
		// The current group's consumable requirements come first in the combined allocation.
		int currentConsumables = countUses(current, ItemUseType.CONSUME);
		// allocate filters while keeping list order, so the first currentConsumables allocated
		// rows belong to the current group.
		int[] currentUsage = allocation.usageForFirst(currentConsumables);
		for (int slot = 0; slot < currentUsage.length; slot++) {
			int used = currentUsage[slot];
			if (used > 0) {
				inventory.getItem(slot).shrink(used);
			}
		}
		// Apply the current group's damage uses using the pre-computed slots.
		int currentDamageUses = countDamageUses(current);
		// Damage slots were chosen against a simulation that already had the consumables removed,
		// so the shrinking above must come first. The current group's damage uses occupy the
		// leading countDamageUses(current) entries because current precedes remaining.
		for (int index = 0; index < currentDamageUses; index++) {
			int slot = allocation.damageSlots[index];
			if (slot < 0 || !damageSlot(inventory, slot)) {
				return false;
			}
		}
		inventory.setChanged();
		return true;
	}

	public static boolean consumePreserving(NestedInventory inventory, List<StackRequirement> current,
			List<StackRequirement> remaining) {
		List<StackRequirement> combined = new ArrayList<>(current.size() + remaining.size());
		combined.addAll(current);
		combined.addAll(remaining);
		Allocation allocation = allocate(inventory, combined);
		if (!allocation.audit().satisfied()) {
			return false;
		}
		int currentConsumables = countUses(current, ItemUseType.CONSUME);
		int[] currentUsage = allocation.usageForFirst(currentConsumables);
		for (int slot = 0; slot < currentUsage.length; slot++) {
			int used = currentUsage[slot];
			if (used > 0) {
				if (inventory.isFlat(slot)) {
					inventory.shrink(slot, used);
				} else {
					inventory.extract(slot, used);
				}
			}
		}
		int currentDamageUses = countDamageUses(current);
		for (int index = 0; index < currentDamageUses; index++) {
			int slot = allocation.damageSlots[index];
			if (slot < 0 || !damageSlot(inventory, slot)) {
				return false;
			}
		}
		inventory.setChanged();
		return true;
	}

	/**
	 * Counts requirement entries, not item counts, because usageForFirst indexes allocated
	 * requirement rows.
	 */
	private static int countUses(List<StackRequirement> requirements, ItemUseType usage) {
		return (int) requirements.stream()
				.filter(requirement -> isUsable(requirement, usage))
				.count();
	}

	/**
	 * Sums counts, because each unit of a DAMAGE requirement's count is one durability point to
	 * spend.
	 */
	private static int countDamageUses(List<StackRequirement> requirements) {
		return requirements.stream()
				.filter(requirement -> isUsable(requirement, ItemUseType.DAMAGE))
				.mapToInt(requirement -> requirement.stack.getCount())
				.sum();
	}

	/**
	 * Null, empty and non-positive requirements are dropped. Every filter in this class goes
	 * through here, so the indices stay consistent between callers.
	 */
	private static boolean isUsable(StackRequirement requirement, ItemUseType usage) {
		return requirement != null && !requirement.stack.isEmpty() && requirement.stack.getCount() > 0
				&& requirement.usage == usage;
	}

	private static Allocation allocate(Container inventory, List<StackRequirement> sourceRequirements) {
		List<StackRequirement> requirements = sourceRequirements.stream()
				.filter(requirement -> isUsable(requirement, ItemUseType.CONSUME))
				.toList();
		List<StackRequirement> damageRequirements = sourceRequirements.stream()
				.filter(requirement -> isUsable(requirement, ItemUseType.DAMAGE))
				.toList();
		int slotCount = inventory.getContainerSize();
		int[] usedPerSlot = new int[slotCount];
		// Rows follow the filtered consume list, and columns follow slots.
		int[][] usedPerRequirement = new int[requirements.size()][slotCount];
		// Pre-compute which inventory slot each damage use would hit, in the same
		// deterministic order consumePreserving will replay. -1 = no slot assigned.
		int[] damageSlots = new int[countDamageUses(damageRequirements)];
		Arrays.fill(damageSlots, -1);
		if (!requirements.isEmpty()) {
			int requirementCount = requirements.size();
			int source = 0;
			int requirementOffset = 1;
			int slotOffset = requirementOffset + requirementCount;
			int sink = slotOffset + slotCount;
			FlowNetwork network = new FlowNetwork(sink + 1);
			// Source edges are kept so that their leftover capacity after the flow shows how much
			// of each requirement went unmet.
			FlowEdge[] demandEdges = new FlowEdge[requirementCount];
			FlowEdge[][] matchEdges = new FlowEdge[requirementCount][slotCount];
			int totalDemand = 0;
			for (int requirementIndex = 0; requirementIndex < requirementCount; requirementIndex++) {
				StackRequirement requirement = requirements.get(requirementIndex);
				int demand = requirement.stack.getCount();
				totalDemand += demand;
				demandEdges[requirementIndex] = network.addEdge(source, requirementOffset + requirementIndex, demand);
				for (int slot = 0; slot < slotCount; slot++) {
					ItemStack candidate = inventory.getItem(slot);
					if (!candidate.isEmpty() && requirement.matches(candidate)) {
						matchEdges[requirementIndex][slot] = network.addEdge(requirementOffset + requirementIndex, slotOffset + slot, demand);
					}
				}
			}
			for (int slot = 0; slot < slotCount; slot++) {
				ItemStack candidate = inventory.getItem(slot);
				if (!candidate.isEmpty()) {
					network.addEdge(slotOffset + slot, sink, candidate.getCount());
				}
			}
			int supplied = network.maxFlow(source, sink);
			// On a shortfall, the first requirement with unused capacity is reported with its
			// missing amount. For example, demand 10 with 7 routed reports 3. The plan arrays are
			// returned zeroed and set to -1.
			if (supplied != totalDemand) {
				for (int requirementIndex = 0; requirementIndex < requirementCount; requirementIndex++) {
					int missing = demandEdges[requirementIndex].remaining;
					if (missing > 0) {
						ItemStack stack = requirements.get(requirementIndex).stack.copyWithCount(1);
						return new Allocation(new Audit(false, stack, missing), usedPerRequirement, damageSlots);
					}
				}
			}
			for (int requirementIndex = 0; requirementIndex < requirementCount; requirementIndex++) {
				for (int slot = 0; slot < slotCount; slot++) {
					FlowEdge edge = matchEdges[requirementIndex][slot];
					if (edge != null) {
						// The flow carried by a forward edge is its starting capacity minus what
						// is left.
						int used = edge.initial - edge.remaining;
						usedPerRequirement[requirementIndex][slot] = used;
						usedPerSlot[slot] += used;
					}
				}
			}
		}
		// The copy reflects the inventory after consumables, so damage uses never land on items
		// already consumed.
		SimpleContainer simulated = new SimpleContainer(slotCount);
		for (int slot = 0; slot < slotCount; slot++) {
			ItemStack stack = inventory.getItem(slot).copy();
			stack.shrink(usedPerSlot[slot]);
			simulated.setItem(slot, stack);
		}
		// For each individual durability use, record which real slot would be damaged.
		// Using the simulated container (which tracks in-order depletion) gives the same
		// deterministic choice consumePreserving will replicate on the live inventory.
		int damageIndex = 0;
		for (StackRequirement requirement : damageRequirements) {
			for (int use = 0; use < requirement.stack.getCount(); use++) {
				// Each use searches again, because the previous use may have broken the item in
				// the lowest matching slot.
				int slot = findDamageSlot(simulated, requirement);
				if (slot < 0 || !damageSlot(simulated, slot)) {
					// The missing count is the uses not yet served. For example, a count of 5
					// failing at use index 3 reports 2.
					return new Allocation(
							new Audit(false, requirement.stack.copyWithCount(1), requirement.stack.getCount() - use),
							usedPerRequirement, damageSlots);
				}
				damageSlots[damageIndex++] = slot;
			}
		}
		return new Allocation(Audit.complete(), usedPerRequirement, damageSlots);
	}

	/**
	 * The lowest matching damageable slot wins, which makes the choice repeatable on the live
	 * inventory.
	 */
	private static int findDamageSlot(Container inventory, StackRequirement requirement) {
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack candidate = inventory.getItem(slot);
			if (!candidate.isEmpty() && requirement.matches(candidate) && candidate.isDamageableItem()) {
				return slot;
			}
		}
		return -1;
	}

	private static boolean damageSlot(Container inventory, int slot) {
		ItemStack candidate = inventory.getItem(slot);
		if (candidate.isEmpty() || !candidate.isDamageableItem()) {
			return false;
		}
		// One point of damage per call. When it reaches max damage, one item of the stack is
		// removed; for example, max 64 at damage 63 goes to 64 and shrinks.
		candidate.setDamageValue(candidate.getDamageValue() + 1);
		if (candidate.getDamageValue() >= candidate.getMaxDamage()) {
			candidate.shrink(1);
		}
		return true;
	}

	/**
	 * missingStack is a one-item copy of the first unmet requirement, and missingCount is its
	 * shortfall. complete() uses EMPTY and 0.
	 */
	public record Audit(boolean satisfied, ItemStack missingStack, int missingCount) {
		private static Audit complete() {
			return new Audit(true, ItemStack.EMPTY, 0);
		}
	}

	/**
	 * Both counts mix consumable items with whole damageable items, as computed in
	 * displayAvailability.
	 */
	public record DisplayAvailability(int available, int required, boolean satisfied) {
	}

	/**
	 * usedPerRequirement is indexed [requirement][slot]. damageSlots holds one slot per damage use
	 * in requirement order, with -1 where none was assigned.
	 */
	private record Allocation(Audit audit, int[][] usedPerRequirement, int[] damageSlots) {
		private int[] usageForFirst(int requirementCount) {
			// With no consume rows, the slot count falls back to 0 and an empty array is returned,
			// so callers apply nothing.
			int slotCount = usedPerRequirement.length == 0 ? 0 : usedPerRequirement[0].length;
			int[] usage = new int[slotCount];
			// Clamped so that a requirement count larger than the allocated rows stays in range.
			int end = Math.min(requirementCount, usedPerRequirement.length);
			for (int requirement = 0; requirement < end; requirement++) {
				for (int slot = 0; slot < slotCount; slot++) {
					usage[slot] += usedPerRequirement[requirement][slot];
				}
			}
			return usage;
		}
	}

	/**
	 * Dinic's maximum flow over adjacency lists. Each forward edge is paired with a zero-capacity
	 * reverse edge so that later paths can reroute earlier flow.
	 */
	private static final class FlowNetwork {
		private final List<List<FlowEdge>> graph;

		private FlowNetwork(int nodes) {
			graph = new ArrayList<>(nodes);
			for (int node = 0; node < nodes; node++) {
				graph.add(new ArrayList<>());
			}
		}

		private FlowEdge addEdge(int from, int to, int capacity) {
			// Each edge stores the index its partner will occupy in the other node's list, which
			// is read before either edge is appended.
			FlowEdge forward = new FlowEdge(to, graph.get(to).size(), capacity);
			FlowEdge reverse = new FlowEdge(from, graph.get(from).size(), 0);
			graph.get(from).add(forward);
			graph.get(to).add(reverse);
			return forward;
		}

		private int maxFlow(int source, int sink) {
			int flow = 0;
			int[] level = new int[graph.size()];
			while (buildLevels(source, sink, level)) {
				// Reset every phase; nextEdge pointers skip edges already found useless within
				// this level graph.
				int[] nextEdge = new int[graph.size()];
				int pushed;
				// Augments repeatedly within one level graph until no path of increasing levels is
				// left.
				while ((pushed = push(source, sink, Integer.MAX_VALUE, level, nextEdge)) > 0) {
					flow += pushed;
				}
			}
			return flow;
		}

		private boolean buildLevels(int source, int sink, int[] level) {
			// Breadth-first search over edges with spare capacity assigns each node its distance
			// from the source.
			Arrays.fill(level, -1);
			int[] queue = new int[graph.size()];
			int read = 0;
			int write = 0;
			queue[write++] = source;
			level[source] = 0;
			while (read < write) {
				int node = queue[read++];
				for (FlowEdge edge : graph.get(node)) {
					if (edge.remaining > 0 && level[edge.to] < 0) {
						level[edge.to] = level[node] + 1;
						queue[write++] = edge.to;
					}
				}
			}
			// An unreachable sink means no augmenting path remains, so the flow is maximal.
			return level[sink] >= 0;
		}

		/**
		 * Depth-first search that only steps to the next level. nextEdge advances past an edge
		 * only once that edge yields nothing.
		 */
		private int push(int node, int sink, int offered, int[] level, int[] nextEdge) {
			if (node == sink) {
				return offered;
			}
			List<FlowEdge> edges = graph.get(node);
			while (nextEdge[node] < edges.size()) {
				FlowEdge edge = edges.get(nextEdge[node]);
				if (edge.remaining > 0 && level[edge.to] == level[node] + 1) {
					int pushed = push(edge.to, sink, Math.min(offered, edge.remaining), level, nextEdge);
					if (pushed > 0) {
						edge.remaining -= pushed;
						// Crediting the reverse edge lets a later phase undo this flow.
						graph.get(edge.to).get(edge.reverseIndex).remaining += pushed;
						return pushed;
					}
				}
				nextEdge[node]++;
			}
			return 0;
		}
	}

	/**
	 * initial is kept so that allocate can read the used flow as initial minus remaining.
	 */
	private static final class FlowEdge {
		private final int to;
		private final int reverseIndex;
		private final int initial;
		private int remaining;

		private FlowEdge(int to, int reverseIndex, int capacity) {
			this.to = to;
			this.reverseIndex = reverseIndex;
			this.initial = capacity;
			this.remaining = capacity;
		}
	}
}
