/*
 * Identifies which task DataLoader.startTask runs and which result a listener receives.
 */
package com.evlebex.dlw.mystore_user.mode;

public enum TaskType {
    TaskType_GetStoreInfo
}
