/*
 * Declares a notification whose objects are given both by name and as object types.
 */
package com.talvador.smi;

import java.util.List;

/**
 * A NOTIFICATION-TYPE or TRAP-TYPE.
 */
public interface SmiNotificationType extends SmiObject {

    List<String> getObjectNames();

    List<SmiObjectType> getObjects();
}
