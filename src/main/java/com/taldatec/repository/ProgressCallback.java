package com.taldatec.repository;

/**
 * Reports the progress of a long repository operation.
 */
public interface ProgressCallback {

	/**
	 * @return <code>true</code> to cancel the operation.
	 */
	public boolean progressEvent(int current, int total, String moduleName);

}
