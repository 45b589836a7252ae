/*
 * Sorts modules by their imports by handing the work to the parser's ModuleInfoSorter. An instance
 * copies each IModuleInfo into a new ModuleInfo that holds only its name and imports, resets the
 * sorter's pool, and then forwards sort, pool and result calls unchanged. The static helper does
 * the same for whole IModule lists in one call and returns the modules themselves rather than
 * ModuleInfo entries.
 */
package com.taldatec.smi;

import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.ModuleInfoSorter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class IModuleInfoSorter {
   private ModuleInfoSorter sorter = null;

   public IModuleInfoSorter(IModuleInfo[] list) {
      ModuleInfo[] tempList = new ModuleInfo[list.length];
      for (int i=0; i<list.length; i++) {
         tempList[i] =
            new ModuleInfo(list[i].getModuleName(),
                           list[i].getImports());
      }
      sorter = new ModuleInfoSorter(tempList);
      sorter.resetPool();
   }

   public boolean sort() {
      return sorter.sort();
   }

   public IModuleInfo[] getSortedList() {
      return sorter.getSortedList();
   }

   public IModuleInfo[] getFailedList() {
      return sorter.getFailedList();
   }

   public String[] getMissingModules() {
      return sorter.getMissingModules();
   }

   public void setPool(IModuleInfo[] poolList) {
      // The cast throws ClassCastException unless the array itself was created as a ModuleInfo
      // array; an IModuleInfo[] whose elements happen to be ModuleInfo is not enough.
      sorter.setPool((ModuleInfo[]) poolList);
   }

   public void resetPool() {
      sorter.resetPool();
   }

	public static <M extends IModule> Vector<M> sortModulesByImports(List<M> modules) {
		Vector<M> retList = new Vector<M>(modules.size() + 1);
		ModuleInfo[] moduleInfos = new ModuleInfo[modules.size()];
		int i = 0;
		// create ModuleInfo array:
		Set<String> moduleNames = new HashSet<String>();
		for (M smiModule : modules) {
			ModuleInfo moduleInfo = new ModuleInfo(smiModule.getModuleName(), smiModule.getImportSources());
			// The module rides along as userObject so the ModuleInfo entries the sorter returns
			// can be mapped back to the caller's modules.
			moduleInfo.userObject = smiModule;
			moduleInfos[i++] = moduleInfo;
			moduleNames.add(smiModule.getModuleName());
		}
		// now put missing modules into the pool:
		List<ModuleInfo> missingModules = new ArrayList<ModuleInfo>();
		for (ModuleInfo m : moduleInfos) {
			for (String importMod : m.getImports()) {
				if (! moduleNames.contains(importMod)) {
					// Each import that names none of the given modules gets a placeholder with no
					// imports, and these become the sorter's pool; a name imported by two modules
					// gets two placeholders.
					missingModules.add(new ModuleInfo(importMod, new String[0]));
				}
			}
		}
		// now sort
		ModuleInfoSorter sorter = new ModuleInfoSorter(moduleInfos);
		ModuleInfo[] missingModules1 = new ModuleInfo[missingModules.size()];
		missingModules.toArray(missingModules1);
		sorter.setPool(missingModules1);
		// After sorting, modules from the sorted list are appended first and those from the failed
		// list after them.
		sorter.sort();
		// and get them back together
		for (ModuleInfo moduleInf : sorter.getSortedList()) {
			retList.add((M) moduleInf.userObject);
		}
		for (ModuleInfo moduleInf : sorter.getFailedList()) {
			retList.add((M) moduleInf.userObject);
		}
		return retList;
	}

}
