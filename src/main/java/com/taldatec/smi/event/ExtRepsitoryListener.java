package com.taldatec.smi.event;

/**
 * A repository listener that is also told when a module has been read.
 */
public interface ExtRepsitoryListener extends RepositoryListener {

	public void afterReadModule(RepositoryEvent e);

}
