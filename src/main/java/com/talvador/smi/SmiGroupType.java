package com.talvador.smi;

/**
 * The kind of a group.
 */
public enum SmiGroupType {
    OBJECT_GROUP,
    NOTIFICATION_GROUP
}
