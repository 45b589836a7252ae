package com.taldatec.smi.event;

import java.util.EventListener;

/**
 * Storage hook of a repository manager: a listener may supply the streams a module is written
 * to or read from, delete a module and list the modules it holds.
 */
public interface RepositoryListener extends EventListener {

	public void writeModule(RepositoryEvent e);

	public void readModule(RepositoryEvent e);

	public void deleteModule(RepositoryEvent e);

	public String[] listModuleNames();

}
