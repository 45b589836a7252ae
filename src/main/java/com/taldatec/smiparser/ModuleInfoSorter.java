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
 * Utility class for sorting a list of <code>ModuleInfo</code> according to their
 * precedence. A module can only be loaded if the modules that are mentioned
 * in its imports are already loaded. This class supports determining an order
 * sequence of <code>ModuleInfo</code>. Module that depend on a missing
 * module will be in the <code>getFailedList()</code> and those have to be
 * reparsed after adding the missing resources.
 * <p>
 * The algorithm uses Kahn's topological sort extended with failure propagation:
 * each module is assigned a level (longest dependency chain below it), modules
 * with no unresolved dependencies are emitted level by level (cycles are broken
 * by emitting the remaining modules last), and any module that depends directly
 * or transitively on a missing or unloadable module is reported as failed.
 *
 */
public class ModuleInfoSorter{

    /**
     * List of modules to sort.
     */
    private ModuleInfo[] list = new ModuleInfo[0];


    /**
     * List containing the sorted module info objects.
     */
    private List<ModuleInfo> sorted = new ArrayList<ModuleInfo>();


    /**
     * List for <code>ModuleInfo</code> objects that depend on missing modules.
     */
    private List<ModuleInfo> failed = new ArrayList<ModuleInfo>();


    /**
     * The sorted list of modules, grouped into levels: all modules in one group
     * do not depend on each other, so they can be parsed in parallel.
     */
    private List<List<ModuleInfo>> sortedLevelGroups = new ArrayList<List<ModuleInfo>>();


    /**
     * A set of the names of the missing modules.
     */
    private HashSet<String> missing = new HashSet<String>();


    /**
     * A pool (hash table) of additional <code>ModuleInfo</code> objects.
     */
    private Hashtable<String, ModuleInfo> pool = null;


    /**
     * A pool (hash set) for backup-pool. Contains module names of the backup pool.
     */
    private HashSet<String> backupPool = null;

    /**
     * Constructor that sets the mandatory list of <code>ModuleInfo</code>
     * objects that has to be sorted.
     *
     * @param list  an array of module info objects to sort.
     *
     */
    public ModuleInfoSorter(ModuleInfo[] list) {
        this.list = list;
        this.resetPool();
    }


    /**
     * Returns a module info array that contains module infos from the
     * <code>list</code> array that are not in the revocation <code>list</code>.
     *
     * @param list       the original list of module infos.
     * @param revocation the list of module infos to remove from <code>list</code>.
     *
     * @return an array of module infos that are not included in the revocation list.
     *
     */
    public static ModuleInfo[] difference(ModuleInfo[] list, ModuleInfo[] revocation) {
        // Matching is by module name only, so a revoked name removes every revision of that module
        // from the result. Order of the remaining entries is kept.
        ArrayList<ModuleInfo> result = new ArrayList<ModuleInfo>(list.length);
        for (ModuleInfo moduleInfo : list) {
            boolean match = false;
            for (ModuleInfo info : revocation) {
                if (moduleInfo.moduleName.equals(info.moduleName)) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                result.add(moduleInfo);
            }
        }
        return result.toArray(new ModuleInfo[0]);
    }


    /**
     * Sets an additional module info pool that can be used to find the required modules.
     *
     * @param poolList an array of module info objects (pool).
     *
     */
    public void setPool(ModuleInfo[] poolList) {
        // Sizing from the list length as well as the pool length only sets the initial capacity;
        // the pool holds only poolList entries.
        this.pool = new Hashtable<String, ModuleInfo>(list.length + poolList.length);
        for (ModuleInfo moduleInfo : poolList) {
            putInPoolIfNewer(moduleInfo);
        }
    }


    /**
     * Resets the pool.
     */
    public void resetPool() {
        // Replaces any pool set earlier, so modules added by setPool are no longer used for import
        // resolution.
        this.pool = new Hashtable<String, ModuleInfo>(list.length + 1);
    }


    /**
     * Sets a backup pool. If an imported module can be resolved neither from the list
     * of ModuleInfo objects nor from the pool, this backup pool is searched for the
     * missing module name. It should contain SMI or internal resources.
     *
     * @param moduleNames  the names of the modules that are internally handled.
     *
     */
    public void setBackupPool(String[] moduleNames) {
        // Only module names are kept; a name found here makes its import count as available
        // without any ModuleInfo being checked.
        backupPool = new HashSet<String>(Arrays.asList(moduleNames));
    }


    /**
     * Sorts the list of <code>ModuleInfo</code> objects using Kahn's topological
     * sort algorithm extended with failure propagation: modules are emitted once
     * all their dependencies are emitted. Modules that depend on missing or
     * unloadable modules (or on modules that are part of a cycle) are collected
     * in the <code>failed</code> list.
     *
     * @return <code>true</code> if all modules could be sorted successful, <code>false</code> if
     *         some modules had missing dependencies. In the latter case the missing module
     *         names can be retrieved using the <code>getMissingModules()</code> method and
     *         the affected module info objects using the <code>getFailedList()</code> method.
     *
     */
    @SuppressWarnings("unchecked")
    public boolean sort() {
        sorted = new ArrayList<ModuleInfo>(list.length);
        failed = new ArrayList<ModuleInfo>();
        sortedLevelGroups = new ArrayList<List<ModuleInfo>>();
        missing = new HashSet<String>();

        // Phase 1: index all nodes (the latest version of each module wins)
        LinkedHashMap<String, ModuleInfo> nodeMap = new LinkedHashMap<String, ModuleInfo>(list.length + 1);
        for (ModuleInfo m : list) {
            // Duplicate names keep one entry: the copy with the later last-updated date wins, and
            // on equal dates or a missing date on the kept entry the later array element replaces
            // it. The LinkedHashMap keeps first-seen order, which fixes node indices and so the
            // tie order of the output.
            ModuleInfo prev = nodeMap.get(m.moduleName);
            if (prev == null || isNewer(m, prev)) {
                nodeMap.put(m.moduleName, m);
            }
        }
        int n = nodeMap.size();
        ModuleInfo[] nodes = nodeMap.values().toArray(new ModuleInfo[0]);
        // Node indices are the positions in the de-duplicated array; every graph array below is
        // indexed the same way.
        Map<String, Integer> nodeIndex = new HashMap<String, Integer>(n * 2);
        for (int i = 0; i < n; i++) {
            nodeIndex.put(nodes[i].moduleName, i);
        }

        // Phase 2: build the dependency graph (edge from dependency to module)
        List<List<Integer>> successors = new ArrayList<List<Integer>>(n);
        List<int[]> dependencies = new ArrayList<int[]>(n);
        int[] indegree = new int[n];
        boolean[] directlyTainted = new boolean[n];
        for (int i = 0; i < n; i++) {
            successors.add(new ArrayList<Integer>());
        }
        for (int i = 0; i < n; i++) {
            String[] imports = nodes[i].getImports();
            ArrayList<Integer> deps = new ArrayList<Integer>(imports.length);
            for (String imp : imports) {
                // Imports are resolved against the list first, so a module given in both the list
                // and the pool is sorted as a node instead of being treated as external.
                Integer dep = nodeIndex.get(imp);
                if (dep != null) {
                    // A self-import adds no edge; counting it would leave the module with an
                    // indegree that never reaches zero and mark it cyclic.
                    if (dep != i) {
                        successors.get(dep).add(i);
                        indegree[i]++;
                        deps.add(dep);
                    }
                } else if (!isAvailableExternally(imp)) {
                    missing.add(imp);
                    directlyTainted[i] = true;
                }
            }
            int[] depArray = new int[deps.size()];
            for (int d = 0; d < deps.size(); d++) {
                depArray[d] = deps.get(d);
            }
            dependencies.add(depArray);
        }

        // Phase 3: Kahn's algorithm with levels, emitting ready modules in index order
        TreeSet<Integer> ready = new TreeSet<Integer>();
        for (int i = 0; i < n; i++) {
            if (indegree[i] == 0) {
                ready.add(i);
            }
        }
        int[] order = new int[n];
        boolean[] emitted = new boolean[n];
        int[] level = new int[n];
        int orderSize = 0;
        while (!ready.isEmpty()) {
            int i = ready.pollFirst();
            order[orderSize++] = i;
            emitted[i] = true;
            for (int s : successors.get(i)) {
                // Level is the longest chain of dependencies below the module, not the shortest.
                // Example: if C imports A (level 0) and B (level 1), C gets level 2, so it lands
                // in a group after both.
                if (level[i] + 1 > level[s]) {
                    level[s] = level[i] + 1;
                }
                // A module imported twice by the same dependent has two edges and two indegree
                // counts, so both are consumed here before it becomes ready.
                if (--indegree[s] == 0) {
                    ready.add(s);
                }
            }
        }

        // Phase 4: remaining modules are part of (or depend on) a cycle
        boolean[] cyclic = new boolean[n];
        // Modules still unemitted either sit on a cycle or depend on one. They are appended in
        // index order, which may place a dependent before its dependency, so all of them are
        // marked cyclic to keep phase 5 correct.
        if (orderSize < n) {
            for (int i = 0; i < n; i++) {
                if (!emitted[i]) {
                    order[orderSize++] = i;
                    cyclic[i] = true;
                }
            }
        }

        // Phase 5: propagate failures in order (dependencies are always emitted before dependents)
        boolean[] tainted = new boolean[n];
        // One pass in emission order is enough because every non-cyclic module's dependencies were
        // emitted earlier and already have their final taint; cyclic modules are tainted directly
        // and need no lookup.
        for (int o = 0; o < n; o++) {
            int i = order[o];
            boolean t = directlyTainted[i] || cyclic[i];
            if (!t) {
                for (int dep : dependencies.get(i)) {
                    if (tainted[dep]) {
                        t = true;
                        break;
                    }
                }
            }
            tainted[i] = t;
        }

        // Phase 6: emit the results
        TreeMap<Integer, List<ModuleInfo>> levelBuckets = new TreeMap<Integer, List<ModuleInfo>>();
        for (int o = 0; o < n; o++) {
            int i = order[o];
            if (tainted[i]) {
                failed.add(nodes[i]);
            } else {
                sorted.add(nodes[i]);
                // Buckets are keyed by level and the TreeMap returns them in ascending level
                // order, so group k only depends on groups before it. Failed modules are left out
                // of the groups even if their level was computed.
                levelBuckets.computeIfAbsent(level[i], k -> new ArrayList<ModuleInfo>()).add(nodes[i]);
            }
        }
        // Levels with no surviving module leave no empty group, so group positions need not match
        // level numbers.
        sortedLevelGroups = new ArrayList<List<ModuleInfo>>(levelBuckets.values());

        // This is false whenever any import was missing, even if the failed list is empty;
        // failures from cycles alone make it false as well.
        return failed.isEmpty() && missing.isEmpty();
    }


    /**
     * Returns true if a module can be resolved from the pool or the backup pool.
     */
    private boolean isAvailableExternally(String moduleName) {
        // The pool is never null after construction because the constructor calls resetPool.
        return pool.get(moduleName) != null
                || (backupPool != null && backupPool.contains(moduleName));
    }


    /**
     * Returns true if the candidate module info is newer than (or equal to) the given one
     * with regard to the last updated date.
     */
    private static boolean isNewer(ModuleInfo candidate, ModuleInfo current) {
        Date candidateDate = candidate.getLastUpdated();
        Date currentDate = current.getLastUpdated();
        // With no date on the kept entry any candidate replaces it; a dated entry is never
        // replaced by an undated one. Equal dates count as newer, so the later entry wins ties.
        if (currentDate == null) {
            return true;
        }
        if (candidateDate == null) {
            return false;
        }
        return !candidateDate.before(currentDate);
    }


    /**
     * Puts the given <code>ModuleInfo</code> object into the pool if there is no
     * other object with the same name that has a more recent last update date.
     *
     * @param moduleInfo  the module to insert.
     *
     * @return <code>false</code> if the module info is not added because of an
     *         existing newer revision in the pool.
     *
     */
    private boolean putInPoolIfNewer(ModuleInfo moduleInfo) {
        // The new entry is put first and the old one restored if it had a strictly later date, or
        // if it is dated and the new one is not; an equal date keeps the new one.
        ModuleInfo prev = pool.put(moduleInfo.moduleName, moduleInfo);
        if (prev != null &&
                (((prev.getLastUpdated() != null && moduleInfo.getLastUpdated() != null) &&
                        prev.getLastUpdated().after(moduleInfo.getLastUpdated()))
                        || (prev.getLastUpdated() != null && moduleInfo.getLastUpdated() == null)
                )) {
            // reject putting in the older object
            pool.put(prev.moduleName, prev);
            return false;
        }
        return true;
    }


    /**
     * Returns the sorted list of module info objects.
     *
     * @return an array of module info objects sorted according to the precedence
     *         graph.
     *
     */
    public ModuleInfo[] getSortedList() {
        return sorted.toArray(new ModuleInfo[0]);
    }


    /**
     * Returns the sorted list of module info objects grouped by their
     * depth in the dependency graph. Modules at the same level need not
     * be parsed sequentially: they do not depend on each other and can be
     * parsed in parallel.
     *
     * @return a list of groups, each group containing the module info objects
     *         of one level.
     *
     */
    public List<List<ModuleInfo>> getSortedLevelGroups() {
        return sortedLevelGroups;
    }


    /**
     * Returns an array of module info objects that depend on missing modules.
     *
     * @return an array of module info objects that could not be sorted.
     *
     */
    public ModuleInfo[] getFailedList() {
        return failed.toArray(new ModuleInfo[0]);
    }


    /**
     * Returns the names of the modules that could not be found in the list of module info
     * objects nor in the pools.
     *
     * @return the names of missing modules as a string array.
     *
     */
    public String[] getMissingModules() {
        return missing.toArray(new String[0]);
    }


}
