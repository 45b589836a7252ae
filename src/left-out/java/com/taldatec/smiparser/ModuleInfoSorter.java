package com.taldatec.smiparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Sort a module info array based on module imports. This class implements a simple
 * sorting algorithm able to deal with imports.
 * <br>
 * <b>Note:</b> Imports from modules that are not in the list to be sorted are not
 * reported as missing if they are part of the pool (can be initialized via
 * {@link #setPool(ModuleInfo[])}) or the backup pool.
 * <br>
 */
public class ModuleInfoSorter {

	/** The module infos. */
	private ModuleInfo[] moduleInfos = new ModuleInfo[0];

	/** All sorted modules across all levels. */
    private List<ModuleInfo> sortedList = new ArrayList<>();

	/** The failed list. */
	private List<ModuleInfo> failedList = new ArrayList<>();

	/** Ordered groups of modules per level of the sorted list (level 0..N).
	 * Each group contains modules that do not depend on each other. */
	private List<List<ModuleInfo>> sortedLevelGroups = new ArrayList<>();

	/** The missing modules. */
	private HashSet<String> missingModules = new HashSet<>();

	/** The pool. */
	private Hashtable<String, ModuleInfo> pool = null;

	/** The backup pool. */
	private HashSet<String> backupPool = null;

	/**
	 * Creates a new {@link ModuleInfoSorter} with list to be sorted.
	 *
	 * @param list
	 *            the list
	 */
	public ModuleInfoSorter(ModuleInfo[] list) {
		moduleInfos = list;
		resetPool();
	}

	/**
	 * Calculates the difference between two module info groups. The difference
	 * contains the modules of the first list whose names are not in the second list.
	 *
	 * @param m1
	 *            list 1
	 * @param m2
	 *            list 2
	 * @return list difference
	 */
	public static ModuleInfo[] difference(ModuleInfo[] m1, ModuleInfo[] m2) {
		// Matching is by name only, so a module of m1 is dropped if any m2 entry has the same
		// name, whatever its date.
		ArrayList result = new ArrayList(m1.length);
		for (ModuleInfo mi1 : m1) {
			boolean found = false;
			for (ModuleInfo mi2 : m2) {
				if (mi1.moduleName.equals(mi2.moduleName)) {
					found = true;
					break;
				}
			}
			if (!found) {
				result.add(mi1);
			}
		}
		return (ModuleInfo[]) result.toArray(new ModuleInfo[0]);
	}

	/**
	 * Sets the pool.
	 *
	 * @param pool            the list that sorter can use to resolve unknown
	 *            imports.
	 */
	public void setPool(ModuleInfo[] pool) {
		this.pool = new Hashtable<>(moduleInfos.length + pool.length);
		for (ModuleInfo mi : pool) {
			// With duplicate names the newer date wins; a dated entry beats an undated one, and
			// with equal or both missing dates the later entry wins.
			ModuleInfo oldMi = (ModuleInfo)this.pool.put(mi.moduleName, mi);
			// keep old module info if it has a newer update time stamp
			if ((oldMi != null)
					&& (((oldMi.getLastUpdated() != null) && (mi.getLastUpdated() != null) && (oldMi
							.getLastUpdated().after(mi.getLastUpdated()))) || ((oldMi
							.getLastUpdated() != null) && (mi.getLastUpdated() == null)))) {
				// revert and put old one in there
				this.pool.put(oldMi.moduleName, oldMi);
			}
		}
	}

	/**
	 * Reset pool.
	 */
	public void resetPool() {
		// Clears the pool, so only modules in the list itself or the backup pool can satisfy
		// imports.
		pool = new Hashtable<>(moduleInfos.length + 1);
	}

	/**
	 * Sets a list of module names that should never be reported as missing.
	 *
	 * @param names the names
	 */
	public void setBackupPool(String[] names) {
		backupPool = new HashSet<>(Arrays.asList(names));
	}

	/**
	 * Sort the module list set in the constructor.
	 *
	 * @return <code>true</code> if the module list is sortable, <code>false</code> otherwise.
	 */
	public boolean sort() {
		sortedList = new ArrayList<>(moduleInfos.length);
		failedList = new ArrayList<>();
		sortedLevelGroups = new ArrayList<>();
		missingModules = new HashSet<>();

		// Step 1: Deduplicate input (keep latest version of each module)
		Map<String, ModuleInfo> dedup = new LinkedHashMap<>(moduleInfos.length + 1);
		for (ModuleInfo mi : moduleInfos) {
			ModuleInfo existing = dedup.get(mi.moduleName);
			if (existing != null) {
				Date d1 = existing.getLastUpdated();
				Date d2 = mi.getLastUpdated();
				// A later duplicate wins unless it is strictly older or undated against a dated
				// one; e.g. two copies with the same date keep the later.
				boolean newer = (d1 == null) || (d2 != null && !d2.before(d1));
				if (!newer) continue;
			}
			dedup.put(mi.moduleName, mi);
		}

		// Step 2: Build adjacency lists and compute in-degrees
		int n = dedup.size();
		ModuleInfo[] modules = dedup.values().toArray(new ModuleInfo[0]);

		// moduleName -> index
		Map<String, Integer> nameToIndex = new HashMap<>(n << 1);
		for (int i = 0; i < n; i++) {
			nameToIndex.put(modules[i].moduleName, i);
		}

		// adjacency list: adjacency[i] = indices that i imports
		List<int[]> adjacency = new ArrayList<>(n);
		// reverse adjacency: rev[src] = list of indices that depend on src
		List<List<Integer>> rev = new ArrayList<>(n);
		int[] inDegree = new int[n];
		// modules with at least one import that cannot be resolved
		boolean[] hasMissingImport = new boolean[n];
		// pre-initialize reverse lists
		for (int i = 0; i < n; i++) rev.add(new ArrayList<>());

		for (int i = 0; i < n; i++) {
			String[] imports = modules[i].getImports();
			List<Integer> dependencies = new ArrayList<>(imports.length);
			for (String imp : imports) {
				Integer depIdx = nameToIndex.get(imp);
				if (depIdx != null) {
					// Self-imports are ignored so a module cannot block itself.
					if (depIdx != i) { // skip self-references
						rev.get(depIdx).add(i);
						inDegree[i]++;
						dependencies.add(depIdx);
					}
				} else if (pool.get(imp) == null
						&& (backupPool == null || !backupPool.contains(imp))) {
					missingModules.add(imp);
					hasMissingImport[i] = true;
				}
			}
			int[] depsArr = new int[dependencies.size()];
			for (int j = 0; j < dependencies.size(); j++) {
				depsArr[j] = dependencies.get(j);
			}
			adjacency.add(depsArr);
		}

		// Step 3: Kahn's algorithm with an ordered set of ready nodes
		// Nodes are processed in order of original position for stable output
		TreeSet<Integer> ready = new TreeSet<>();
		for (int i = 0; i < n; i++) {
			if (inDegree[i] == 0) {
				ready.add(i);
			}
		}

		int[] tempResult = new int[n];
		int resultCount = 0;

		// Compute level (longest path from any root) for each node
		int[] maxLevel = new int[n];

		while (!ready.isEmpty()) {
			int idx = ready.pollFirst();
			tempResult[resultCount++] = idx;

			// Reduce in-degree of dependents and update level
			for (int dep : rev.get(idx)) {
				// A module's level is one more than its deepest import, e.g. A with no imports is
				// 0 and B importing A is 1.
				int newLevel = maxLevel[idx] + 1;
				if (newLevel > maxLevel[dep]) {
					maxLevel[dep] = newLevel;
				}
				// A module becomes ready only once all its in-list imports are placed.
				if (--inDegree[dep] == 0) {
					ready.add(dep);
				}
			}
		}

		// Step 4: Handle nodes involved in cycles
		// Use inDegree > 0 instead of boolean[] for inResult, saving an allocation
		if (resultCount < n) {
			for (int i = 0; i < n; i++) {
				// Modules still with positive in-degree are in or behind a cycle; they are
				// appended for the failure pass.
				if (inDegree[i] > 0) {
					tempResult[resultCount++] = i;
				}
			}
		}

		// Step 5: A module fails if it is part of a cycle, has a missing import,
		// or imports a failed module
		boolean[] failed = new boolean[n];
		// Sorted modules come before their imports' dependents, so a failed import is already
		// marked when its dependent is checked.
		for (int i = 0; i < n; i++) {
			int idx = tempResult[i];
			if (inDegree[idx] > 0 || hasMissingImport[idx]) {
				failed[idx] = true;
				continue;
			}
			for (int imp : adjacency.get(idx)) {
				if (failed[imp]) { failed[idx] = true; break; }
			}
		}

		// Step 6: Assign levels to sorted modules for consistent grouping.
		// Level = 0 for modules with no imports, otherwise 1 + max(level of imports).
		// TreeMap maps level -> List<ModuleInfo> (only for sorted modules).
		TreeMap<Integer, List<ModuleInfo>> levelMap = new TreeMap<>();

		// Only sorted modules get a level group; failed ones go to the failed list.
		for (int i = 0; i < resultCount; i++) {
			int idx = tempResult[i];
			if (failed[idx]) {
				failedList.add(modules[idx]);
			} else {
				sortedList.add(modules[idx]);
				levelMap.computeIfAbsent(maxLevel[idx], k -> new ArrayList<>())
						.add(modules[idx]);
			}
		}

		// Materialize ordered groups from the level map (ascending by level)
		sortedLevelGroups = new ArrayList<>(levelMap.values());

		// False if any module failed or any import is missing, even when every module could still
		// be ordered.
		return (failedList.isEmpty() && missingModules.isEmpty());
	}

	/**
	 * Returns the sortable list.
	 *
	 * @return the sorted list
	 */
	public ModuleInfo[] getSortedList() {
		return (ModuleInfo[]) sortedList.toArray(new ModuleInfo[0]);
	}

	/**
	 * Returns the sorted module list organized by their level in the
	 * dependency graph. Modules at the same level have no dependencies on
	 * each other.
	 *
	 * @return a list of lists where index 0 = no imports, index N = deepest level
	 */
	public List<List<ModuleInfo>> getSortedLevelGroups() {
		return sortedLevelGroups;
	}

	/**
	 * Returns the failed list.
	 *
	 * @return the failed list
	 */
	public ModuleInfo[] getFailedList() {
		return (ModuleInfo[]) failedList.toArray(new ModuleInfo[0]);
	}

	/**
	 * Returns a list of missing modules referenced in the list
	 * that are neither in the pool nor a modules in the list itself.
	 *
	 * @return the missing modules
	 */
	public String[] getMissingModules() {
		return (String[]) missingModules.toArray(new String[0]);
	}
}
